package com.zentetec.android.zentetec.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Manages a Spinner view.
 *
 */
public class SpinnerManager implements AdapterView.OnItemSelectedListener {

    /**
     * Interface for notifying listeners of a Spinner's updates to its content.
     */
	public interface OnSpinnerChangedListener {
        /**
         * Called when the Spinner's underlying dataset changes. That
         * could mean the items changed, or the selection changed.
         * @param spinner The Spinner view that was modified.
         * @param newSelectionPosition The position in the adapter of the new selection.
         * @param newSelectionValue The current selection's value.
         */
		public void onSpinnerChanged(Spinner spinner, int newSelectionPosition, String newSelectionValue);
	}

	private Spinner mSpinner;
    private String[] mValues;
	private ArrayAdapter<CharSequence> mAdapter;
    private String mDefaultLabel;
    /**
     * When true, adapter position 0 holds the default label and has no value. Every later adapter
     * position is then one more than its mValues index.
     */
    private boolean mIncludesDefaultItem;
    /**
     * When true, the next onItemSelected is forwarded. When false, that one event is swallowed and
     * the flag flips to true.
     */
    private boolean mSkippedInitialUpdateEvent;
	private OnSpinnerChangedListener mListener;
	
	/** 
	 * Constructor.
	 * @param spinner The Spinner view to manage.
	 * @param labelsResId The labels resource id.
	 * @param valuesResId The values resource id.
	 * @param defaultLabelResId The default label resource id.
	 */
	public SpinnerManager(Spinner spinner, int labelsResId, int valuesResId, int defaultLabelResId) {
		this(spinner, android.R.layout.simple_spinner_item, labelsResId, valuesResId, defaultLabelResId);
	}
	
	/**
	 * Constructor.
	 * @param spinner The Spinner view to manage.
	 * @param spinnerItemLayoutResId The layout resource id of the Spinner's items.
	 * @param labelsResId The labels resource id.
	 * @param valuesResId The values resource id.
	 * @param defaultLabelResId The default label resource id.
	 */
	public SpinnerManager(Spinner spinner, int spinnerItemLayoutResId, int labelsResId, int valuesResId, int defaultLabelResId) {
		Resources r = spinner.getContext().getResources();
		// A resource id of zero or less means "none". An empty default label leaves the default
		// item out.
		String[] labels = labelsResId > 0? r.getStringArray(labelsResId) : new String[0];
		String[] values = valuesResId > 0? r.getStringArray(valuesResId) : new String[0];
		String defaultLabel = defaultLabelResId > 0? r.getString(defaultLabelResId) : new String();
		this.init(spinner, spinnerItemLayoutResId, labels, values, defaultLabel);
	}
	
	/** 
	 * Constructor.
	 * @param spinner The Spinner view to manage.
	 * @param labels The labels.
	 * @param values The values.
	 * @param defaultLabel The default label.
	 */
	public SpinnerManager(Spinner spinner, String[] labels, String[] values, String defaultLabel) {
		this(spinner, android.R.layout.simple_spinner_item, labels, values, defaultLabel);
	}
	
	/**
	 * Constructor.
	 * @param spinner The Spinner view to manage.
	 * @param spinnerItemLayoutResId The layout resource id of the Spinner's items.
	 * @param labels The labels.
	 * @param values The values.
	 * @param defaultLabel The default label.
	 */
	public SpinnerManager(Spinner spinner, int spinnerItemLayoutResId, String[] labels, String[] values, String defaultLabel) {
		this.init(spinner, spinnerItemLayoutResId, labels, values, defaultLabel);
	}
	
	/**
	 * Initializes the manager with the supplied drop-down properties.
	 * @param spinner The Spinner view to manage.
	 * @param spinnerItemLayoutResId The layout resource id of the Spinner's items.
	 * @param labels The labels.
	 * @param values The values.
	 * @param defaultLabel The default label.
	 */
	private void init(Spinner spinner, int spinnerItemLayoutResId, String[] labels, String[] values, String defaultLabel) {
		mSpinner = spinner;
		mAdapter = new ArrayAdapter<CharSequence>(spinner.getContext(), spinnerItemLayoutResId);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(this);
		// The default label must be set before the first update, because updateSpinner decides
		// from it whether to add the item at position 0.
		this.setDefaultLabel(defaultLabel);
		this.updateSpinner(labels, values, false);
	}
	
	/** Sets the default label for the Spinner. */
	public void setDefaultLabel(String defaultLabel) {
		mDefaultLabel = defaultLabel;
		mIncludesDefaultItem = (!TextUtils.isEmpty(defaultLabel));
	}
	
	/** 
	 * Sets whether to skip the initial event called upon a new selection in 
     * the Spinner. A value of true means the event will not be used to notify 
     * listeners.
	 * @param skip Whether to skip the initial update event.
	 */
	public void setSkipInitialUpdateEvent(boolean skip) {
		// The flag is stored inverted. skip=true stores false, so onItemSelected consumes exactly
		// one event before it starts forwarding.
		mSkippedInitialUpdateEvent = !skip;
	}
	
	/** 
	 * Updates the Spinner with the supplied labels and values.
	 * @param labels String array of labels.
	 * @param values String array of values.
	 * @param notifyListeners Whether to notify the listener of this change.
	 */
	public void updateSpinner(String[] labels, String[] values, boolean notifyListeners) {
		// Labels and values are matched by index. A null labels array leaves only the default
		// item, and mValues may be null.
		mAdapter.clear();
		if (mIncludesDefaultItem) {
			mAdapter.add(mDefaultLabel);
		}
		if (labels != null) {
			for (String item : labels) {
				mAdapter.add(item);
			}
		}
		mValues = values;
		// Selection resets to the first item, which is the default item when one is present.
		mSpinner.setSelection(0);  //default
		if (notifyListeners && mListener != null) {
			mListener.onSpinnerChanged(mSpinner, 0, getSelectedValue());
		}
	}

    /** Sets a listener for notification of updates a Spinner's data set. */
	public void setOnSpinnerChangedListener(OnSpinnerChangedListener listener) {
		mListener = listener;
	}

    /** Clears the current listener. */
	public void clearOnSpinnerChangedListener() {
		mListener = null;
	}
	
	/** Returns the position (or index) of the current selection in the Spinner. */
	public int getSelectedPosition() {
		return mSpinner.getSelectedItemPosition();
	}
	
	/** Returns the value of the current selection in the Spinner. */
	public String getSelectedValue() {
		int position = mSpinner.getSelectedItemPosition();
		if (mIncludesDefaultItem) {
			// With a default item, position 3 maps to mValues[2]. Position 0 becomes -1, so the
			// result is null.
			position--; //compensates for the default value at position 0
		}
		return (position >= 0 && mValues != null && mValues.length > position)? mValues[position] : null;
	}
	
	/** Returns the label of the current selection. */
	public String getSelectedLabel() {
		// This assumes an item is selected. On an empty adapter the position is -1 and getItem
		// fails.
		return mAdapter.getItem(mSpinner.getSelectedItemPosition()).toString();
	}
	
	/** 
	 * Set a Spinner's selection based on value. Select the first result
     * whose corresponding value matches the supplied value.
	 * @param value The value to associate with the selected item.
	 * @return Whether the supplied value resulted in a new selection.
	 */
	public boolean setSelectionFromValue(String value) {
		// A null or empty value selects position 0 and notifies the listener, yet returns false.
		if (TextUtils.isEmpty(value)) {
			mSpinner.setSelection(0);
			if (mListener != null) {
				mListener.onSpinnerChanged(mSpinner, 0, getSelectedValue());
			}
		}
		else if (mValues != null) {
			for (int i = 0; i < mValues.length; i++) {
				if (value.equals(mValues[i])) {
					// With a default item, a match at mValues index 2 selects adapter position 3.
					int pos = mIncludesDefaultItem? i + 1 : i;
					mSpinner.setSelection(pos);
					if (mListener != null) {
						mListener.onSpinnerChanged(mSpinner, pos, value);
					}
					return true;
				}
			}
		}
		return false; //no matching value
	}
	
	/** 
	 * Sets the Spinner's selection by position.
	 * @param position The adapter position of the item to select.
	 */
	public void setSelectedPosition(int position) {
		// This takes an adapter position, which counts the default item. The listener is not
		// called here directly.
		mSpinner.setSelection(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mSkippedInitialUpdateEvent) {
			if (mListener != null) {
				mListener.onSpinnerChanged(mSpinner, position, getSelectedValue());
			}
		}
		else {
			mSkippedInitialUpdateEvent = true;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {} //ignored
}
