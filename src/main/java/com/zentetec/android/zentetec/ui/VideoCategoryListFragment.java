/*
 * Shows the video categories as a sectioned list with a sticky header and reports the chosen
 * category to the host activity. A CursorLoader reads the category rows, and onLoadFinished turns
 * them into Category objects for the CategoryAdapter. It then posts a selection of the remembered
 * or first row through setSelectedItem, which calls the activity's Callbacks. In two-pane mode the
 * list keeps one checked row, and its position is saved to private SharedPreferences on pause and
 * read back when the activity is created. The host activity must implement Callbacks, which
 * onAttach checks.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Video;

public class VideoCategoryListFragment extends ListFragment
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SectionBaseAdapter.OnListSectionChangedListener<String> {

    // columns loaded for the category list
    interface VideoFilterQuery {
        /**
         * The constants below read these columns by position, so this order must match
         * CATEGORY_NAME, SECTION_NAME and FLAG.
         */
        String[] PROJECTION = {
                "category_name",
                "section_name",
                "flag"
        };

        int CATEGORY_NAME = 0;
        int SECTION_NAME = 1;
        int FLAG = 2;
    }

    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Name of the private preferences file that holds the activated position; the value outlives
     * the fragment, so the selection survives recreation.
     */
    private static final String STATE_PREFS_NAME = "video_cat_list_state";

    /**
     * Implemented by the host activity; it receives the Category of each selected row and is never
     * called for position -1.
     */
    public interface Callbacks {
        void onVideoCategorySelected(VideoListFragment.CategoryAdapter.Category category);
    }

    private static final int QUERY_CATEGORY_FILTER = 1;

    private SharedPreferences mState;

    private VideoListFragment.CategoryAdapter mAdapter;

    private ViewGroup mStickyHeader;

    private Callbacks mCallbacks;

    private boolean mTwoPane;

    /**
     * -1 means no row is activated; in two-pane mode it is restored from mState and written back
     * in onPause.
     */
    private int mActivatedPosition = -1;

    /**
     * onCreate expects the pane mode in these arguments, so create the fragment through this
     * method.
     */
    public static VideoCategoryListFragment newInstance(boolean twoPane) {
        VideoCategoryListFragment fragment = new VideoCategoryListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoCategoryListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mState = getActivity().getSharedPreferences(STATE_PREFS_NAME, Context.MODE_PRIVATE);
        mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);

        // The adapter is created before any view exists and is wired to the list view only in
        // onActivityCreated.
        mAdapter = new VideoListFragment.CategoryAdapter(getActivity());
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);

        // hide filter
        view.findViewById(R.id.filter).setVisibility(View.GONE);

        // Header view outside the list, filled with the current top section each time
        // onListSectionChanged fires.
        mStickyHeader = (ViewGroup)view.findViewById(R.id.list_header);
        mStickyHeader.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener, list view and sticky header are handed to the adapter before the loader
        // starts, so they are in place when the categories arrive.
        mAdapter.setOnListSectionChangedListener(this);
        mAdapter.setListView(getListView());
        mAdapter.setStickyHeaderView(mStickyHeader);

        if (mTwoPane) {
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // Only two-pane mode restores the saved row; otherwise mActivatedPosition stays -1
            // until the first load falls back to row 0.
            mActivatedPosition = mState.getInt(STATE_ACTIVATED_POSITION, -1);
        }

        // load the categories
        getLoaderManager().restartLoader(QUERY_CATEGORY_FILTER, null, this);
    }

    @Override
    public void onPause() {
        // Saved on every pause, including -1 when nothing has been selected; apply() writes
        // asynchronously.
        mState.edit().putInt(STATE_ACTIVATED_POSITION, mActivatedPosition).apply();
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that setSelectedItem, which checks mCallbacks for null, stops notifying a
        // detached activity.
        mCallbacks = null;
    }

    @Override
    public void onListSectionChanged(int position, String section) {
        // The adapter calls this when the topmost section of the scrolled list changes; it rebinds
        // the sticky header to that section.
        mAdapter.bindHeader(mStickyHeader, getActivity(), position, section);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        setSelectedItem(position);
    }

    /**
     * Position -1 clears the selection: in two-pane mode the previously checked row is unchecked,
     * and no callback fires. Any other position is scrolled into view, checked and remembered in
     * two-pane mode, and in either mode its Category is passed to the activity.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            mAdapter.setSelectedItem(position);

            if (position == -1) {
                getListView().setItemChecked(mActivatedPosition, false);
            }
            else {
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }
            mActivatedPosition = position;
        }

        if (mCallbacks != null && position != -1) {
            VideoListFragment.CategoryAdapter.Category category =
                    (VideoListFragment.CategoryAdapter.Category)mAdapter.getItem(position);
            mCallbacks.onVideoCategorySelected(category);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only QUERY_CATEGORY_FILTER is handled; any other id yields null.
        switch (id) {
            case QUERY_CATEGORY_FILTER:
                // Sorted by section_name first, so the categories of one section sit together
                // under a single header, and then by video_id.
                return new CursorLoader(getActivity(),
                        Video.CATEGORIES_URI,
                        VideoFilterQuery.PROJECTION,
                        null,
                        null,
                        "section_name, video_id");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case QUERY_CATEGORY_FILTER:
                // A null or empty cursor leaves the adapter's previous categories in place and
                // skips the selection.
                if (data != null && data.moveToFirst()) {
                    VideoListFragment.CategoryAdapter.Category[] categories =
                            new VideoListFragment.CategoryAdapter.Category[data.getCount()];
                    Resources resources = getResources();
                    do {
                        int sectionId = data.getInt(VideoFilterQuery.FLAG);
                        VideoListFragment.CategoryAdapter.Category category =
                                new VideoListFragment.CategoryAdapter.Category();
                        category.name = data.getString(VideoFilterQuery.CATEGORY_NAME);
                        category.section = data.getString(VideoFilterQuery.SECTION_NAME);
                        // A flag of 1 gives the blue section colour; any other value, such as 0 or
                        // 2, gives red.
                        category.sectionColor = resources.getColor(1 == sectionId ? R.color.usah_blue : R.color.usah_red);
                        categories[data.getPosition()] = category;
                    }
                    while (data.moveToNext());
                    mAdapter.setCategories(categories);
                    // The section index is rebuilt after setCategories so that it reflects the new
                    // array.
                    mAdapter.updateSectionIndex();
                    // Posted so it runs after this callback returns. A negative remembered
                    // position falls back to row 0, so after a load with nothing remembered the
                    // first category is selected and reported.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivatedPosition < 0) {
                                mActivatedPosition = 0;
                            }
                            setSelectedItem(mActivatedPosition);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The categories were copied out of the cursor, so nothing here still holds it and no
        // cleanup is needed.
        switch (loader.getId()) {
            case QUERY_CATEGORY_FILTER:
                break;
        }
    }
}
