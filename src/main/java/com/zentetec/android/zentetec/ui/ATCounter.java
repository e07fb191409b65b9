/*
 * Backs a tap-to-count card for one ActivityItem. A tap on the card adds one, redraws the number
 * and reports an amount of 1 through Callbacks when one is set. setValue and reset change the
 * count silently.
 */
package com.zentetec.android.zentetec.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityItem;

public class ATCounter implements ATActivityItemView {
    public interface Callbacks {
        void onCounterIncremented(ATCounter counter, ActivityItem activityItem, int amount);
    }

    private Callbacks mCallbacks;

    private View mView;
    private TextView mValueView;
    private TextView mLabel;
    private ActivityItem mActivityItem;
    private int mValue;

    public ATCounter(LayoutInflater inflater, ActivityItem activityItem, int value) {
        mActivityItem = activityItem;
        mValue = value;
        setupViews(inflater);
        updateView();
    }

    private void setupViews(LayoutInflater inflater) {
        // The view is inflated with no parent, so the root's layout parameters come from the
        // container it is later added to.
        mView = inflater.inflate(R.layout.item_at_counter, null, false);
        mLabel = (TextView) mView.findViewById(R.id.item_at_counter_label);
        mValueView = (TextView) mView.findViewById(R.id.item_at_counter_value);
        mView.findViewById(R.id.item_at_counter_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        });
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * The view updates before the callback, so listeners that read getValue see the new count.
     */
    private void increment() {
        mValue += 1;
        updateView();
        if (mCallbacks != null) {
            mCallbacks.onCounterIncremented(this, mActivityItem, 1);
        }
    }

    /**
     * Replaces the count without notifying Callbacks, so a restored value is not reported as an
     * increment.
     */
    public void setValue(int value) {
        mValue = value;
        updateView();
    }

    public int getValue() {
        return mValue;
    }

    private void updateView() {
        mValueView.setText(Integer.toString(mValue));
    }

    public void setLabelText(String text) {
        mLabel.setText(text);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public ActivityItem getItem() {
        return mActivityItem;
    }

    /**
     * Sets the count to zero with no callback, the same as setValue(0).
     */
    public void reset() {
        mValue = 0;
        updateView();
    }
}
