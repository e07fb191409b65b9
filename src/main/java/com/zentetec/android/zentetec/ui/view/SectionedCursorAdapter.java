package com.zentetec.android.zentetec.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class that can be used in an {@link AbsListView} (like a ListView or
 * GridView) to make it easier to set up headers for sections in the
 * list view, and a listener for the header that calls back with the section
 * type (typically a particular column).
 * <p/>
 * To use this class, add implementation that will get the object that will be
 * used to sort list view sections (e.g. for name sorting, this would be a
 * String that is the first letter kept uppercase as the key in the sort) and
 * the object that will represent the section object at the top of the headers
 * (e.g. for name sorting, this would be the same as the string, or we could
 * just use 'A' as every object in the list who starts with 'A'). You can then
 * implement a standard adapter for {@code bindView} and {@code newView}. This
 * adapter will provide the header views using the data. This can be updated
 * whenever the data changes using {@link #updateSectionIndex()}.
 * <p/>
 * You will use this class in place of a {@link CursorAdapter} for an
 * {@link AbsListView} so we can update the header object as we scroll.
 *
 * @param <SectionContentType>    the type of the section object (what you will
 *                                declare the headers to be based upon)
 * @param <SectionComparisonType> the type that you will use to compare whether
 *                                or not a new section is starting in the list
 */
public abstract class SectionedCursorAdapter<SectionContentType, SectionComparisonType>
        extends CursorAdapter implements AbsListView.OnScrollListener {
    // ------------ [ Inner Interfaces ] ------------ //
    /**
     * Interface for receiving calls whenever the list view sections change.
     *
     * @param <SectionContentType> the type of the section object (what you will declare
     *                             the headers to be based upon)
     */
    public interface OnListSectionChangedListener<SectionContentType> {
        public void onListSectionChanged(int firstVisibleItem, SectionContentType sectionContent);
    }

    // ------------ [ Member Variables ] ------------ //
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Maintains a map of index to section type.  This is done so binding the view and querying what the
     * current section is if very quick so we can easily display headers.
     */
    private SortedMap<Integer, SectionContentType> mSectionIndex;
    private SectionContentType mCurrentSectionContent;
    private OnListSectionChangedListener<SectionContentType> mOnSectionChangedListener;
    private boolean mShowFirstSection;
    private boolean mHeadersEnabled;

    // ------------ [ Abstract Methods ] ------------ //
    /**
     * Get the section comparison value from the cursor at its current position.  This
     * will be the object we use so {@link #getSectionContent(Context, Cursor, Object)}
     * can determine the current section.
     *
     * @param cursor the cursor
     * @return the section comparison value for the passed in cursor at its current position
     */
    public abstract SectionComparisonType getSectionComparisonValue(Cursor cursor);

    /**
     * Get the section content object for this cursor's current position.  This will be the
     * actual thing that is set to the header view in the list view when the headers are
     * displayed.
     * <p/>
     * Implementations should not modify the cursor's position.
     *
     * @param context        (allows you to get string resource values based on the current
     *                       locale)
     * @param cursor         the cursor
     * @param comparisonData the comparison data for this row as returned from
     *                       {@link #getSectionComparisonValue(android.database.Cursor)}
     * @return the section content for the passed in cursor at its current position
     */
    public abstract SectionContentType getSectionContent(Context context, Cursor cursor,
                                                         SectionComparisonType comparisonData);

    /**
     * Called when a new view is needed.
     *
     * @param context  the context
     * @param cursor   the cursor set to the current position position
     * @param parent   the parent view projecting this view
     * @param inflater the layout inflater
     * @return the view for this current position
     */
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent,
                                 LayoutInflater inflater);

    /**
     * Called when binding a view from the cursor.
     *
     * @param view         the view that will be actually bound to
     * @param context      the context
     * @param cursor       the cursor set to the current position position
     * @param sectionStart true if this view's position is the start of a new section (e.g. value
     *                     from {@link #getSectionComparisonValue(Cursor)} at position n v. position n-1 is
     *                     different) and headers are enabled (see {@link #setHeadersEnabled(boolean)})
     */
    public abstract void bindView(View view, Context context, Cursor cursor,
                                  boolean sectionStart);

    // ------------ [ Constructors ] ------------ //
    /**
     * Constructor
     *
     * @param context          a valid context object
     * @param showFirstSection {@code true} if a header should be shown for the first section
     *                         at position 0
     */
    public SectionedCursorAdapter(Context context, boolean showFirstSection) {
        // Starts with no cursor and no automatic requery; data arrives through changeCursor.
        super(context, null, false);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSectionIndex = new TreeMap<Integer, SectionContentType>();
        mShowFirstSection = showFirstSection;
        // Headers are on by default.
        mHeadersEnabled = true;
    }

    /**
     * Disabling does not clear the index, and changeCursor skips reindexing while disabled, so
     * call updateSectionIndex after turning headers back on.
     */
    public void setHeadersEnabled(boolean enabled) {
        mHeadersEnabled = enabled;
    }

    public boolean isHeadersEnabled() {
        return mHeadersEnabled;
    }

    // ------------ [ Methods ] ------------ //
    /**
     * Set the callback for receiving change section notifications
     *
     * @param listView                 the list view this adapter is bound to
     * @param onSectionChangedListener the listener
     */
    public void setOnListSectionChangedListener(AbsListView listView,
                                                OnListSectionChangedListener<SectionContentType> onSectionChangedListener) {
        if (listView != null) {
            // Takes over the list's single scroll listener slot, replacing any listener set
            // before. With a null list only the callback is stored.
            listView.setOnScrollListener(this);
        }
        mOnSectionChangedListener = onSectionChangedListener;
    }

    /**
     * Change the cursor and update the section index as well.
     *
     * @param cursor the cursor to use for the dataset
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // The superclass is called first so getCursor returns the new cursor while the index is
        // rebuilt; the superclass also closes the old cursor.
        super.changeCursor(cursor);

        if (mHeadersEnabled) {
            updateSectionIndex();
        }
    }

    /**
     * Update the section index, if the data in the cursor has changed.
     */
    public void updateSectionIndex() {
        // Walks every row and maps each section's starting position to its content. The index is
        // cleared first, so a null or empty cursor leaves it empty. The cursor is left after its
        // last row.
        SectionComparisonType previous;
        SectionComparisonType current;
        mSectionIndex.clear();

        Cursor cursor = getCursor();
        // if the cursor is null, there is nothing to index yet.
        if (cursor == null)
            return;

        // move through the whole cursor and decide whether or not we need to
        // add this item to the section index or not.
        if (cursor.moveToFirst()) {
            // The first row always starts a section. A null comparison value never starts one, so
            // such rows join the section before them; the row after a null value then starts a new
            // section. E.g. values A, A, B, null, B give starts at 0, 2 and 4.
            do {
                // get the current value
                current = getSectionComparisonValue(cursor);

                // get the previous value
                if (!cursor.isFirst()) {
                    cursor.moveToPrevious();
                    previous = getSectionComparisonValue(cursor);
                    cursor.moveToNext();
                } else {
                    // On the first row previous equals current; the isFirst test is what records
                    // it.
                    previous = current;
                }

                // compare the previous value to the current value
                if ((current != null && !current.equals(previous)) || cursor.isFirst()) {
                    // the current value is a new row to highlight, add it to the section index
                    mSectionIndex.put(cursor.getPosition(), getSectionContent(
                            mContext, cursor, current));
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Get the current section content object based on the current position
     * in the dataset.
     *
     * @param position the index from the beginning of the dataset
     * @return the section content
     */
    public SectionContentType getSectionContent(int position) {
        // Returns the content of the greatest start position at or below the given position, e.g.
        // starts {0, 2, 5} and position 3 give the content stored at 2. Key 0 exists whenever the
        // cursor has rows, and the result is null when the index is empty.
        SectionContentType lower = mSectionIndex.get(0);
        for (Integer key : mSectionIndex.keySet()) {
            if (key > position) {
                return lower;
            } else {
                lower = mSectionIndex.get(key);
            }
        }
        return lower;
    }

    /**
     * Check the section index at the specified position to see if it should
     * show a header.
     *
     * @param position the location in the list's dataset
     * @return {@code true} if we should show the section header, {@code false}
     * otherwise.
     */
    public boolean shouldShowHeader(int position) {
        // Position 0 shows a header only when mShowFirstSection is set; other positions need
        // headers enabled and must be a section start.
        return mHeadersEnabled &&
                (mShowFirstSection || position > 0) && mSectionIndex.containsKey(position);
    }

    // ------------ [ Override Implementations ] ------------ //
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mOnSectionChangedListener != null) {
            SectionContentType sectionContent = getSectionContent(firstVisibleItem);
            // Notifies only when the section content changes; null content never triggers a
            // callback.
            if (sectionContent != null && !sectionContent.equals(mCurrentSectionContent)) {
                mCurrentSectionContent = sectionContent;
                mOnSectionChangedListener.onListSectionChanged(firstVisibleItem, sectionContent);

            }
        }
    }

    /**
     * Pass a list view that your adapter is bound to and get a callback for its
     * first visible item and the current section.
     *
     * @param listView the list view to use to get the first visible item
     */
    public void refreshHeader(AbsListView listView) {
        // Reports the last content sent from onScroll, which is still null before any section
        // change. The list must be non-null.
        if (mOnSectionChangedListener != null) {
            mOnSectionChangedListener.onListSectionChanged(listView.getFirstVisiblePosition(), mCurrentSectionContent);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every row is told whether it starts a section, using the current headers setting.
        bindView(view, context, cursor, shouldShowHeader(cursor.getPosition()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, cursor, parent, mInflater);
    }
}
