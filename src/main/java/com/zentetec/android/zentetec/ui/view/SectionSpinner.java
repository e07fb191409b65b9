package com.zentetec.android.zentetec.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentetec.android.zentetec.ui.SectionBaseAdapter;

/**
 * TextView that shows the selected adapter item and opens a popup list of sectioned items when
 * clicked.
 */
public class SectionSpinner extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    // ------------ [ Inner Classes ] ------------ //
    public static class CategoryPopup extends PopupWindow implements AdapterView.OnItemClickListener {
        // ------------ [ Member Variables ] ------------ //
        private ListView mList;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        private SectionBaseAdapter<?, ?> mAdapter;

        // ------------ [ Constructor ] ------------ //
        public CategoryPopup(View anchor, int dropdownBackgroundResourceId, SectionBaseAdapter<?, ?> adapter, AdapterView.OnItemClickListener onItemClickListener) {
            // The popup is sized from the anchor, and the anchor's context is used to build its
            // content.
            super(anchor.getContext());

            Context context = anchor.getContext();
            mAdapter = adapter;
            mOnItemClickListener = onItemClickListener;

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(dropdownBackgroundResourceId);

            mList = new ListView(anchor.getContext());
            mList.setCacheColorHint(0);
            mList.setOnItemClickListener(this);
            mList.setAdapter(mAdapter);

            mAdapter.setListView(mList);

            // The header is built for section 0 and sits above the list inside the layout, so it
            // stays in place while the list scrolls; the adapter keeps a reference to it.
            View stickyHeader = mAdapter.newHeader(context, 0, null, LayoutInflater.from(context));
            mAdapter.setStickyHeaderView(stickyHeader);
            layout.addView(stickyHeader);
            layout.addView(mList);

            // The width follows the anchor's width at the time the popup is built, so the dropdown
            // lines up with the spinner.
            setWidth(anchor.getWidth());
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(layout);
            setFocusable(true);
            setTouchable(true);
            // With focus and outside touches enabled, a tap outside the popup dismisses it; the
            // transparent background gives the window a background without hiding the layout's
            // own.
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // ------------ [ Override Implementations ] ------------ //
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is forwarded before dismissing, so it is applied even though the popup
            // closes.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(parent, view, position, id);
            dismiss();
        }

    }

    // ------------ [ Interfaces ] ------------ //
    public interface Callbacks {
        void onSectionSpinnerItemSelected(SectionSpinner spinner, int position, String selectedValue);
    }

    // ------------ [ Member Variables ] ------------ //
    private SectionBaseAdapter<?, ?> mAdapter;
    private int mDropDownBackgroundResourceId;
    /**
     * Stays 0 until an adapter is set or another index is selected.
     */
    private int mSelectedIndex;
    private String mSelectedValue;
    private Callbacks mCallbacks;

    // ------------ [ Constuctors ] ------------ //
    public SectionSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SectionSpinner(Context context) {
        super(context);
        initView();
    }

    // ------------ [ Methods ] ------------ //
    /**
     * Initializes the view's state.
     */
    private void initView() {
        // add the click listeners that will be used when the spinner is clicked.
        setOnClickListener(this);
    }

    /**
     * Sets the resource id that will be used as the background for the dropdown.
     * @param resId the background resource id
     */
    public void setDropDownBackgroundResourceId(int resId) {
        mDropDownBackgroundResourceId = resId;
    }

    /**
     * Selects index 0 at once and fires the callbacks; the adapter must be non-null because
     * setSelectedIndex reads from it.
     */
    public void setAdapter(SectionBaseAdapter<?, ?> adapter) {
        mAdapter = adapter;
        // set the default selected index to be the first.
        setSelectedIndex(0);
    }

    public void setSectionSpinnerCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Always notifies the callbacks, even when the index has not changed. It needs an adapter to
     * be set first.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        mSelectedValue = mAdapter.getItemString(mSelectedIndex);
        setText(mSelectedValue);

        if (mCallbacks != null)
            mCallbacks.onSectionSpinnerItemSelected(this, mSelectedIndex, mSelectedValue);
    }

    /**
     * Sets the selected index of the spinner to the index of the item whose string equals
     * the passed in value.
     *
     * If the value is empty, selects the 0'th index.
     * @param value the value to select
     * @return {@code true} if a matching item was found and selected.
     */
    public boolean setSelectionFromValue(String value) {
        // An empty or null value selects index 0 but still returns false. A non-empty value with
        // no adapter changes nothing. Matching is exact and case-sensitive, and the first match
        // wins.
        if (TextUtils.isEmpty(value)) {
            setSelectedIndex(0);
        } else if (mAdapter != null) {
            // We have to search the adapter for the value that is passed in.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (value.equals(mAdapter.getItemString(i))) {
                    setSelectedIndex(i);
                    return true;
                }
            }
        }
        return false;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public String getSelectedValue() {
        return mSelectedValue;
    }

    public SectionBaseAdapter<?, ?> getAdapter() {
        return mAdapter;
    }

    // ------------ [ Override Implementations ] ------------ //
    @Override
    public void onClick(View v) {
        // if the adapter is null, we don't have anything to show.
        if (mAdapter == null)
            return;

        /**
         * When we are clicked, we will open up a PopupWindow so the user can select
         * a category.
         */
        mAdapter.updateSectionIndex();
        // A new popup is built on each click, and the section index is rebuilt just before it, so
        // the headers match the adapter's current data.
        CategoryPopup popup = new CategoryPopup(v, mDropDownBackgroundResourceId, mAdapter, this);
        popup.showAsDropDown(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as the spinner index.
        setSelectedIndex(position);
    }
}
