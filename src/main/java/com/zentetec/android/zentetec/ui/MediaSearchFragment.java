/*
 * Searches practices, skills, videos and manuals as the user types and shows all matches in one
 * list, with a header per section. Every query change goes through updateSearchQuery. A non-empty
 * query restarts four cursor loaders built from the current mSearchQuery, while an empty one
 * destroys them, which empties every section through onLoaderReset. Loaded cursors go into four
 * per-type adapters that CompositeAdapter joins end to end, so list positions run across sections
 * and are mapped back to an adapter and a local position on click. Selections and purchase
 * requests go to the host activity through Callbacks, which onAttach requires.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Manual;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.util.SelectionBuilder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Search results fragment. Merges practice, skill, video and manual search results into one list
 * with a sticky header per section.
 */
public class MediaSearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, Reloadable {
    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    /**
     * Loader ids, one per section. onCreateLoader, onLoadFinished and onLoaderReset use them to
     * pick the query and the adapter.
     */
    private static final int QUERY_PRACTICES = 1;
    private static final int QUERY_SKILLS = 2;
    private static final int QUERY_VIDEOS = 3;
    private static final int QUERY_MANUALS = 4;

    private PracticeListFragment.PracticeAdapter mPracticeAdapter;
    private SkillListFragment.SkillAdapter mSkillAdapter;
    private VideoListFragment.VideoAdapter mVideoAdapter;
    private ManualListFragment.ManualAdapter mManualAdapter;

    /**
     * Purchase state from the host, read once in onCreate. selectVideo checks it to decide between
     * opening a video and buying it.
     */
    private InAppPurchaseHelper.UsahInventory mInventory;

    private CompositeAdapter mAdapter;

    private MenuItem mSearchItem;
    private String mSearchQuery;
    /**
     * True from onCreate until the first onPrepareOptionsMenu, so the search box opens with focus
     * once rather than on every menu refresh.
     */
    private boolean mShouldFocusSearch;

    private Callbacks mCallbacks;

    public interface Callbacks {
        public void onPracticeSelected(Practice practice);
        public void onSkillSelected(Skill skill);
        public void onVideoSelected(Video video);
        public void onManualSelected(Manual manual);

        public InAppPurchaseHelper.UsahInventory onInventoryRequest();
        public void onPurchaseInitiated(String purchaseKey, Reloadable reloadable);
    }

    public static MediaSearchFragment newInstance(boolean twoPaneMode) {
        MediaSearchFragment fragment = new MediaSearchFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPaneMode);
        fragment.setArguments(args);

        return fragment;
    }

    public MediaSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPracticeAdapter = new PracticeListFragment.PracticeAdapter(getActivity(), true);

        mVideoAdapter = new VideoListFragment.VideoAdapter(getActivity());
        // setHeadersEnabled(false) is called on the skill, video and manual adapters; section
        // titles come from CompositeAdapter instead.
        mVideoAdapter.setHeadersEnabled(false);

        mSkillAdapter = new SkillListFragment.SkillAdapter(getActivity());
        mSkillAdapter.setHeadersEnabled(false);

        mManualAdapter = new ManualListFragment.ManualAdapter(getActivity());
        mManualAdapter.setHeadersEnabled(false);

        // onAttach runs before onCreate, so the callbacks are already set here. Only the video
        // adapter receives the inventory.
        if(mCallbacks != null) {
            mInventory = mCallbacks.onInventoryRequest();
            mVideoAdapter.setInventory(mInventory);
        }

        // The order of addSection calls fixes both the order of results and the header ids:
        // practices 0, skills 1, videos 2, manuals 3.
        mAdapter = new CompositeAdapter();
        mAdapter.addSection(mPracticeAdapter, getString(R.string.practices_title));
        mAdapter.addSection(mSkillAdapter, getString(R.string.skills_title));
        mAdapter.addSection(mVideoAdapter, getString(R.string.videos_title));
        mAdapter.addSection(mManualAdapter, getString(R.string.manuals_title));

        mShouldFocusSearch = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StickyListHeadersListView view =
                (StickyListHeadersListView) inflater.inflate(R.layout.fragment_media_search, container, false);
        view.setAdapter(mAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the position over all sections combined; setSelectedItem splits it into a
                // section and a local row.
                setSelectedItem(i);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_search, menu);
        mSearchItem = menu.findItem(R.id.action_search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Configure the search item
        final SearchView searchView = configureSearchAction();

        // If we should force open the soft keyboard, do it
        if (mShouldFocusSearch) {
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            mShouldFocusSearch = false;
        }
    }

    /**
     * Wires the menu's SearchView to this fragment's query listener each time the menu is
     * prepared. Returns the SearchView, or null if the item has none, in which case nothing is
     * wired.
     */
    private SearchView configureSearchAction() {
        SearchView searchView = ((SearchView) MenuItemCompat.getActionView(mSearchItem));

        if (searchView != null) {
            searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchView.setOnQueryTextListener(this);
            MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search clears the query, which empties all four sections.
                    onQueryTextChange(null);
                    return true;
                }
            });
        }

        return searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same path as typing, so the results already match the text when the
        // user presses search.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        updateSearchQuery(newText);
        return true;
    }

    /**
     * Stores the query first because the loaders read mSearchQuery when they are created. Example:
     * typing "dr" restarts all four loaders; clearing the box destroys them and the list goes
     * empty.
     */
    public void updateSearchQuery(String query) {
        mSearchQuery = query;
        if(TextUtils.isEmpty(query)) {
            reload();
        } else {
            reset();
        }
    }

    @Override
    public void reload() {
        // With no query, every section is emptied; otherwise every section is queried again. This
        // also serves as the Reloadable hook after a purchase completes.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            reset();
            return;
        }
        getLoaderManager().destroyLoader(QUERY_PRACTICES);
        getLoaderManager().destroyLoader(QUERY_SKILLS);
        getLoaderManager().destroyLoader(QUERY_VIDEOS);
        getLoaderManager().destroyLoader(QUERY_MANUALS);
    }

    private void reset() {
        // restartLoader drops any loader with the same id and calls onCreateLoader again, so the
        // new mSearchQuery takes effect even if a loader already exists.
        getLoaderManager().restartLoader(QUERY_PRACTICES, null, this);
        getLoaderManager().restartLoader(QUERY_SKILLS, null, this);
        getLoaderManager().restartLoader(QUERY_VIDEOS, null, this);
        getLoaderManager().restartLoader(QUERY_MANUALS, null, this);
    }

    @Override
    public void onPause() {
        // Close the keyboard when navigating away
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the search view's window token so the keyboard opened for the query is closed.
        imm.hideSoftInputFromWindow(
                ((SearchView)MenuItemCompat.getActionView(mSearchItem)).getWindowToken(), 0);

        // Clears the title set in onResume, so it does not stay after leaving search.
        getActivity().setTitle(null);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.search_title);

        USAHMobileCoachApplication application = (USAHMobileCoachApplication)getActivity().getApplication();
        // Records a page view named "search" each time the fragment resumes.
        application.getAnalytics().trackPage(getActivity(), "search", "search", null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // Throws at attach time if the host lacks Callbacks. mCallbacks is null again after
        // onDetach, which is why each select method checks it.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Splits the position with CompositeAdapter and dispatches by adapter type. Example with 2
     * practices and 3 skills: position 3 maps to the skill adapter at local row 1, so
     * selectSkill(1) runs.
     */
    public void setSelectedItem(int position) {
        BaseAdapter selectedAdapter = mAdapter.getAdapter(position);
        int adjustedPosition = mAdapter.getAdjustedPosition(position);

        if(selectedAdapter instanceof PracticeListFragment.PracticeAdapter) {
            selectPractice(adjustedPosition);
        } else if(selectedAdapter instanceof SkillListFragment.SkillAdapter) {
            selectSkill(adjustedPosition);
        } else if(selectedAdapter instanceof VideoListFragment.VideoAdapter) {
            selectVideo(adjustedPosition);
        } else if(selectedAdapter instanceof ManualListFragment.ManualAdapter) {
            selectManual(adjustedPosition);
        }
    }

    private void selectPractice(int position) {
        // Ignored when detached or when the position is -1.
        if (mCallbacks != null && position != -1) {
            Practice practice = mPracticeAdapter.getPractice(position);
            mCallbacks.onPracticeSelected(practice);
        }
    }

    private void selectSkill(int position) {
        if(mCallbacks != null && position != -1) {
            Skill skill = mSkillAdapter.getSkill(position);
            mCallbacks.onSkillSelected(skill);
        }
    }

    private void selectVideo(int position) {
        if(mCallbacks != null && position != -1) {
            Video video = mVideoAdapter.getVideo(position);
            String purchaseKey = video.purchaseKey;
            // A video sold for purchase opens only if its key is among the purchased SKUs; without
            // an inventory it is treated as not purchased. Passing this as the Reloadable lets the
            // host rerun the search once the purchase completes.
            if(!video.isForPurchase || (mInventory != null && mInventory.getPurchasedSkus().contains(purchaseKey))) {
                // Video is not for purchase or has been purchased
                mCallbacks.onVideoSelected(video);
            } else {
                // Video is not purchased, initiate purchase
                mCallbacks.onPurchaseInitiated(purchaseKey, this);
            }
        }
    }

    private void selectManual(int position) {
        if(mCallbacks != null && position != -1) {
            Manual manual = mManualAdapter.getManual(position);
            mCallbacks.onManualSelected(manual);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unknown ids fall out of the switch and yield null.
        switch (id) {
            case QUERY_PRACTICES:
                return practiceLoader();
            case QUERY_SKILLS:
                return skillLoader();
            case QUERY_VIDEOS:
                return videoLoader();
            case QUERY_MANUALS:
                return manualLoader();
        }
        return null;
    }

    private Loader<Cursor> practiceLoader() {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // Matches the query as a substring of the title, category name or keywords, ordered by
        // practice_title; without a query no filter is added. Example: kid's becomes '%kid''s%'.
        if(!TextUtils.isEmpty(mSearchQuery)) {
            // Escape quotes so the query stays inside the SQL string literal
            String query = mSearchQuery.replace("'", "''");
            selectionBuilder.where("practice_title LIKE '%" + query + "%' OR category_name LIKE '%" + query
                    + "%' OR keywords LIKE '%" + query + "%'");
        }

        return new CursorLoader(getActivity(), Practice.CONTENT_JOIN_USER_URI,
                PracticeListFragment.PracticeQuery.PROJECTION, selectionBuilder.getSelection(),
                selectionBuilder.getSelectionArgs(), "practice_title");
    }

    private Loader<Cursor> skillLoader() {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // Same filter and title ordering as practiceLoader, applied to skill rows.
        if(!TextUtils.isEmpty(mSearchQuery)) {
            // Escape quotes so the query stays inside the SQL string literal
            String query = mSearchQuery.replace("'", "''");
            selectionBuilder.where("skill_title LIKE '%" + query + "%' OR category_name LIKE '%" + query
                    + "%' OR keywords LIKE '%" + query + "%'");
        }

        return new CursorLoader(getActivity(), Skill.CONTENT_JOIN_USER_URI,
                SkillListFragment.SkillQuery.PROJECTION, selectionBuilder.getSelection(),
                selectionBuilder.getSelectionArgs(), "skill_title");
    }

    private Loader<Cursor> videoLoader() {
        SelectionBuilder selectionBuilder = new SelectionBuilder();

        // Same filter and title ordering as practiceLoader, applied to video rows.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            // Escape quotes so the query stays inside the SQL string literal
            String query = mSearchQuery.replace("'", "''");
            selectionBuilder.where("video_title LIKE '%" + query + "%' OR category_name LIKE '%" + query
                    + "%' OR keywords LIKE '%" + query + "%'");
        }

        return new CursorLoader(getActivity(), Video.CONTENT_JOIN_USER_URI,
                VideoListFragment.VideoQuery.PROJECTION, selectionBuilder.getSelection(),
                selectionBuilder.getSelectionArgs(), "video_title");
    }

    private Loader<Cursor> manualLoader() {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // The manual filter has no category clause, so only title and keywords are matched.
        if(!TextUtils.isEmpty(mSearchQuery)) {
            // Escape quotes so the query stays inside the SQL string literal
            String query = mSearchQuery.replace("'", "''");
            selectionBuilder.where("manual_title LIKE '%" + query + "%' OR keywords LIKE '%" + query + "%'");
        }

        return new CursorLoader(getActivity(), Manual.CONTENT_URI,
                ManualListFragment.ManualQuery.PROJECTION, selectionBuilder.getSelection(),
                selectionBuilder.getSelectionArgs(), "manual_title");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each finished loader fills only its own section. The composite is notified too, because
        // its count and position mapping are computed from the section adapters.
        switch (loader.getId()) {
            case QUERY_PRACTICES:
                mPracticeAdapter.changeCursor(cursor);
                break;
            case QUERY_SKILLS:
                mSkillAdapter.changeCursor(cursor);
                break;
            case QUERY_VIDEOS:
                mVideoAdapter.changeCursor(cursor);
                break;
            case QUERY_MANUALS:
                mManualAdapter.changeCursor(cursor);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A null cursor empties that section; this is how destroyLoader in reload clears the
        // results.
        switch (loader.getId()) {
            case QUERY_PRACTICES:
                mPracticeAdapter.changeCursor(null);
                break;
            case QUERY_SKILLS:
                mSkillAdapter.changeCursor(null);
                break;
            case QUERY_VIDEOS:
                mVideoAdapter.changeCursor(null);
                break;
            case QUERY_MANUALS:
                mManualAdapter.changeCursor(null);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Joins several adapters into one list: section k takes the positions after the rows of
     * sections 0 to k-1, and each row is drawn by its own adapter.
     */
    public static class CompositeAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private List<BaseAdapter> mAdapters;
        private List<String> mSectionTitles;

        /**
         * setSelectedItem notifies the list only when this value actually changes.
         */
        private int mSelectedPosition = -1;

        public CompositeAdapter() {
            mAdapters = new ArrayList<>();
            mSectionTitles = new ArrayList<>();
        }

        public void addSection(BaseAdapter adapter, String title) {
            mAdapters.add(adapter);
            mSectionTitles.add(title);
            notifyDataSetChanged();
        }

        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }

            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Section section = getSection(position);
            // convertView is not passed on, so a row built by one section's adapter is never
            // handed to another section's adapter for reuse.
            return section.adapter.getView(section.position, null, parent);
        }

        @Override
        public int getCount() {
            // Sum of the section sizes; empty sections add nothing.
            int total = 0;
            for (BaseAdapter adapter : mAdapters)
                total += adapter.getCount();
            return total;
        }

        @Override
        public Object getItem(int position) {
            Section section = getSection(position);
            return section.adapter.getItem(section.position);
        }

        public BaseAdapter getAdapter(int position) {
            return getSection(position).adapter;
        }

        public int getAdjustedPosition(int position) {
            return getSection(position).position;
        }

        /**
         * Walks the sections, subtracting each size until the position fits. Example with sizes 2,
         * 3, 0, 4: position 6 becomes 4 after practices, then 1 after skills, stays 1 past the
         * empty videos, and lands on manuals row 1. This needs at least one section and a position
         * below getCount(); otherwise mAdapters.get throws IndexOutOfBoundsException.
         */
        public Section getSection(int position) {
            Section section = new Section();
            section.adapter = mAdapters.get(0);
            section.title = mSectionTitles.get(0);
            section.position = position;

            int index = 0;
            while (section.position >= section.adapter.getCount()) {
                index++;
                section.position -= section.adapter.getCount();
                section.adapter = mAdapters.get(index);
                section.title = mSectionTitles.get(index);
            }

            return section;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the combined positions, so they shift when earlier sections change size.
            return position;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Reuses the header view when one is given. The inflated layout's root is cast to
            // TextView.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_plain_header, parent, false);
            }

            ((TextView)convertView).setText(getSection(position).title);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the section index, so every row of a section shares one sticky
            // header and an empty section shows none.
            return mAdapters.indexOf(getAdapter(position));
        }

        /**
         * Result of getSection: the owning adapter, the row's position inside it, and that
         * section's title.
         */
        public static class Section {
            BaseAdapter adapter;
            int position;
            String title;
        }
    }
}
