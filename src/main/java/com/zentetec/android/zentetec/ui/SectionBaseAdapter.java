/*
 * Groups adapter rows into sections and shows a header at the first row of each section, either
 * inside the subclass's row layout or in a wrapper above it. updateSectionIndex scans the
 * comparison values and records, for each section's first position, its content. getView,
 * shouldShowHeader and getSectionContent all read this index, so subclasses must call
 * updateSectionIndex whenever their data changes. When setListView registers the adapter as scroll
 * listener, onScroll looks up the section of the first visible row, rebinds an optional sticky
 * header and notifies a listener whenever that section changes.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class SectionBaseAdapter<SectionContentType, SectionComparisonType> extends BaseAdapter implements AbsListView.OnScrollListener {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Maps the first position of each section to that section's content; as a TreeMap its keys
     * iterate in ascending position order.
     */
    private SortedMap<Integer, SectionContentType> mSectionIndex = new TreeMap<Integer, SectionContentType>();
    /**
     * Section shown in the sticky header; it stays null until onScroll finds a non-null content.
     */
    private SectionContentType mCurrentSectionContent;

    /**
     * When false, the header at position 0 is hidden because the sticky header already shows that
     * section.
     */
    private boolean mShowFirstSection;

    private View mStickyHeader;

    private OnListSectionChangedListener<SectionContentType> mOnSectionChangedListener;

    public SectionBaseAdapter(Context context) {
        this(context, false);
    }

    public SectionBaseAdapter(Context context, boolean showFirstSection) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSectionIndex = new TreeMap<Integer, SectionContentType>();
        mShowFirstSection = showFirstSection;
    }

    public abstract SectionContentType getSectionContent(Context context, int position, SectionComparisonType sectionComparisonValue);

    public abstract SectionComparisonType getSectionComparisonValue(int position);

    public abstract void bindView(View view, Context context, int position, boolean showHeader);

    public abstract void bindHeader(View view, Context context, int position, SectionContentType content);

    public abstract View newView(Context context, int position, ViewGroup parent, LayoutInflater inflater);

    public abstract View newHeader(Context context, int position, ViewGroup parent, LayoutInflater inflater);

    public boolean headerIsIncludedInRowLayout() {
        return false;
    }

    public String getItemString(int position) {
        Object item = this.getItem(position);
        if (item != null) {
            return item.toString();
        }
        return null;
    }

    public void setOnListSectionChangedListener(OnListSectionChangedListener<SectionContentType> onSectionChangedListener) {
        mOnSectionChangedListener = onSectionChangedListener;
    }

    public void setStickyHeaderView(View v) {
        mStickyHeader = v;
        if (mStickyHeader != null) {
            // Until the first scroll the current content is null, so bindHeader must cope with
            // null content here.
            bindHeader(mStickyHeader, mContext, 0, mCurrentSectionContent);
        }
    }

    public void setListView(AbsListView lv) {
        if (lv != null) {
            lv.setOnScrollListener(this);
        }
    }

    /**
     * Position 0 always starts a section; a later position starts one when its comparison value
     * differs by equals from the previous one. Comparison values A, A, B, B, A give section starts
     * 0, 2 and 4, so a repeated value later on opens a new section. A null comparison value never
     * starts a section after position 0.
     */
    public void updateSectionIndex() {
        mSectionIndex.clear();
        SectionComparisonType lastSection;
        SectionComparisonType currentSection;
        int count = getCount();
        for (int position = 0; position < count; position++) {
            currentSection = getSectionComparisonValue(position);
            lastSection   = (position > 0) ? getSectionComparisonValue(position - 1) : currentSection;

            if ((currentSection != null && !currentSection.equals(lastSection)) || position == 0) {
                mSectionIndex.put(position, getSectionContent(mContext, position, currentSection));
            }
        }
    }

    /**
     * Returns the content of the greatest section start at or below position by walking the sorted
     * keys. With starts 0, 2 and 4, position 3 yields the content stored at 2. With an empty index
     * the result is null.
     */
    public SectionContentType getSectionContent(int position) {
        SectionContentType sectionContent = mSectionIndex.get(0);
        for (int index : mSectionIndex.keySet()) {
            if (index > position) {
                return sectionContent;
            }
            sectionContent = mSectionIndex.get(index);
        }
        return sectionContent;
    }

    public boolean shouldShowHeader(int position) {
        // A header appears only on a section's first row, and on row 0 only if showFirstSection
        // was set.
        return (mShowFirstSection || position > 0) && mSectionIndex.containsKey(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SectionContentType sectionContent = getSectionContent(firstVisibleItem);
        // Because the comparison uses equals, the content type needs a meaningful equals or every
        // scroll callback will rebind the header and notify the listener.
        if (sectionContent != null && !sectionContent.equals(mCurrentSectionContent)) {
            mCurrentSectionContent = sectionContent;
            if (mStickyHeader != null) {
                bindHeader(mStickyHeader, mContext, firstVisibleItem, mCurrentSectionContent);
            }
            if (mOnSectionChangedListener != null) {
                mOnSectionChangedListener.onListSectionChanged(firstVisibleItem, mCurrentSectionContent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean showHeader = shouldShowHeader(position);
        View headerView;
        View rowView;
        // In this mode the subclass draws its own header inside the row and reads showHeader in
        // bindView.
        if (headerIsIncludedInRowLayout()) {
            if (convertView == null) {
                convertView = newView(mContext, position, parent, mInflater);
            }
            rowView = convertView;
        } else {
            // A recycled view is assumed to be the wrapper built below, with the header at child 0
            // and the row at child 1.
            LinearLayout linearLayout = (LinearLayout) convertView;
            if (linearLayout == null) {
                linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(newHeader(mContext, position, parent, mInflater));
                linearLayout.addView(newView(mContext, position, parent, mInflater));
            }
            headerView = linearLayout.getChildAt(0);
            if (showHeader) {
                headerView.setVisibility(View.VISIBLE);
                bindHeader(headerView, mContext, position, getSectionContent(position));
            } else {
                // GONE rather than INVISIBLE, so a row without a header takes no space for it.
                headerView.setVisibility(View.GONE);
            }
            convertView = linearLayout;
            rowView = linearLayout.getChildAt(1);
        }
        bindView(rowView, mContext, position, showHeader);
        return convertView;
    }

    /**
     * Receives the first visible position and its new section each time onScroll sees the section
     * change.
     */
    public interface OnListSectionChangedListener<SectionContentType> {
        void onListSectionChanged(int position, SectionContentType currentSection);
    }

}
