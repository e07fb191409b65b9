/*
 * Shows a list of skills in two sections, recently accessed ones and pinned favorites, under a
 * browse header that cannot be selected, and overlays a child search-results list while search
 * text is typed. Two cursor loaders query the joined skill/user content URI, and each result is
 * copied into Skill objects and handed to SkillGroupAdapter, which places recents before
 * favorites. Row clicks go through setSelectedItem, which subtracts the header row before
 * reporting the skill to the host activity through Callbacks. Text from the action bar SearchView
 * is passed to a SkillListFragment in a child container that is shown or hidden with the text. The
 * host activity must implement Callbacks, which onAttach enforces.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.UserPinnedContent;

import java.util.ArrayList;
import java.util.List;

public class SkillGroupFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * Argument key read in onCreate; when there are no arguments, two-pane mode stays off.
     */
    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    /**
     * Loader ids; onLoadFinished switches on them to decide which adapter section receives the
     * rows.
     */
    private static final int QUERY_RECENTS = 1;
    private static final int QUERY_FAVORITES = 2;

    /**
     * Appended as a LIMIT to the recents sort order, so at most three recently accessed skills are
     * requested.
     */
    private static final int MAX_RECENTS = 3;

    /**
     * ListView position of the checked row in two-pane mode, counting the browse header as
     * position 0; it is kept across reloads so onLoadFinished can restore it.
     */
    private int mActivatedPosition = AdapterView.INVALID_POSITION;
    private boolean mTwoPane;

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is null while detached, which
     * setSelectedItem checks before reporting.
     */
    private Callbacks mCallbacks;
    private SkillGroupAdapter mAdapter;

    /**
     * Search menu item found in onCreateOptionsMenu; its action view is the SearchView set up in
     * configureSearchAction.
     */
    private MenuItem mSearchItem;
    /**
     * Holds the child search-results fragment and is visible only while the query text is
     * non-empty.
     */
    private View mSearchResultsContainer;

    /**
     * Implemented by the host activity to receive the chosen skill and presses of the browse
     * header button.
     */
    public interface Callbacks {
        public void onSkillSelected(Skill item);

        public void onBrowseSkillsPressed();
    }

    /**
     * Two-pane mode goes into the arguments bundle so it survives re-creation of the fragment.
     */
    public static SkillGroupFragment newInstance(boolean twoPane) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        SkillGroupFragment fragment = new SkillGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);
        }
        // The adapter starts with two empty lists and is filled as each loader finishes.
        mAdapter = new SkillGroupAdapter(getActivity());
        setListAdapter(mAdapter);
        getActivity().setTitle(R.string.skills_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_media_group, container, false);

        ListView listView = (ListView) root.findViewById(android.R.id.list);

        // The header is added as not selectable, so it takes no clicks or checks, but it still
        // occupies ListView position 0 and shifts every skill row down by one.
        ViewGroup browseContainer = (ViewGroup) inflater.inflate(R.layout.header_browse_layout, listView, false);
        listView.addHeaderView(browseContainer, null, false);

        // Browse content is inflated into its own container, and its button forwards to the host's
        // onBrowseSkillsPressed.
        View browseContent = inflater.inflate(R.layout.header_browse, browseContainer, false);
        browseContainer.addView(browseContent);

        browseContent.findViewById(R.id.browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onBrowseSkillsPressed();
            }
        });

        // Find container for search results.
        mSearchResultsContainer = root.findViewById(R.id.media_group_search_results_container);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enables the search menu that onCreateOptionsMenu and onPrepareOptionsMenu build.
        setHasOptionsMenu(true);

        // Single choice mode keeps the checked row highlighted next to the detail pane.
        if (mTwoPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // restartLoader, rather than initLoader, drops earlier results and re-runs both queries
        // each time the activity is created.
        getLoaderManager().restartLoader(QUERY_RECENTS, null, this);
        getLoaderManager().restartLoader(QUERY_FAVORITES, null, this);
    }

    @Override
    public void onPause() {
        // Hides the keyboard opened by the SearchView, using the window token of its action view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(MenuItemCompat.getActionView(mSearchItem).getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at once when the host cannot receive selection and browse events.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_group, menu);
        // Kept for configureSearchAction and onPause.
        mSearchItem = menu.findItem(R.id.action_search);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs on every prepare and re-attaches the query and collapse listeners to the current
        // SearchView.
        configureSearchAction();
    }

    private void configureSearchAction() {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        // Nothing is set up when the item has no SearchView action view.
        if (searchView != null) {
            searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchView.setOnQueryTextListener(this);
            // Collapsing the search action clears the query through onQueryTextChange(null), which
            // hides the results container; expanding is always allowed.
            MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return true;
                }

                @Override public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    onQueryTextChange(null);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is handled like a text change, so the results follow the submitted text.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Null or empty text hides the results without touching the child fragment; any other text
        // updates its query and shows it. Returning true marks the event as handled.
        if (!TextUtils.isEmpty(query)) {
            getSearchResults().updateSearchQuery(query);
            mSearchResultsContainer.setVisibility(View.VISIBLE);
        } else {
            mSearchResultsContainer.setVisibility(View.GONE);
        }
        return true;
    }

    private SkillListFragment getSearchResults() {
        // First try to restore a fragment. There is one possible in the case of configuration changes.
        SkillListFragment fragment = (SkillListFragment) getChildFragmentManager().findFragmentById(R.id.media_group_search_results_container);

        if (fragment == null) {
            // Uses no category and single-pane mode, so the search spans all skills. The commit is
            // asynchronous, so updateSearchQuery on a new fragment only stores the query, which
            // that fragment's loader then uses once it is created.
            fragment = SkillListFragment.newInstance(null, false);

            getChildFragmentManager().beginTransaction().replace(R.id.media_group_search_results_container, fragment).commit();
        }

        return fragment;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        setSelectedItem(position);
    }

    /**
     * Takes a ListView position with the header included. In two-pane mode it passes the position
     * to the adapter, updates the list's check state and remembers it; in single choice mode,
     * checking a new row unchecks the old one, and INVALID_POSITION unchecks the remembered row.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            mAdapter.setSelectedItem(position);

            if (position == AdapterView.INVALID_POSITION) {
                getListView().setItemChecked(mActivatedPosition, false);
            } else {
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }

            mActivatedPosition = position;
        }

        if (mCallbacks != null) {
            // The list has a header view at position 0.
            int adjustedPosition = position - 1;

            if (adjustedPosition != -1) {
                Skill skill = (Skill) mAdapter.getItem(adjustedPosition);
                mCallbacks.onSkillSelected(skill);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both queries use the same projection, so inflateSkillFromCursor can read either cursor
        // with the SkillQuery indexes.
        switch (id) {
            case QUERY_RECENTS:
                // Skills that have an access timestamp, newest first.
                return new CursorLoader(getActivity(),
                        Skill.CONTENT_JOIN_USER_URI,
                        SkillQuery.PROJECTION,
                        "access_timestamp>0",
                        null,
                        "access_timestamp DESC" + " LIMIT " + MAX_RECENTS);
            case QUERY_FAVORITES:
                // The pinned status is bound as a string argument, and favorites are ordered by
                // title.
                String[] selectionArgs = { Integer.toString(UserPinnedContent.PIN_STATUS_PINNED) };
                return new CursorLoader(getActivity(),
                        Skill.CONTENT_JOIN_USER_URI,
                        SkillQuery.PROJECTION,
                        "pin_status=?",
                        selectionArgs,
                        "skill_title");
        }
        // Unknown ids get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // A null or empty cursor gives an empty list, which clears that section of the adapter.
        List<Skill> skillList = new ArrayList<>();

        if (data != null && data.moveToFirst()) {
            do {
                skillList.add(inflateSkillFromCursor(data));
            } while (data.moveToNext());
        }

        // Each loader replaces only its own list, so the two queries can finish in either order.
        switch (cursorLoader.getId()) {
            case QUERY_RECENTS:
                mAdapter.setRecents(skillList);
                break;
            case QUERY_FAVORITES:
                mAdapter.setFavorites(skillList);
                break;
        }

        if (mTwoPane) {
            // Posting defers selection until the list has taken the new data, and nothing is
            // selected once the list's view is gone. With nothing selected, or a selection past
            // the end of the reloaded list, it falls back to position 0, the header, so no skill
            // is reported.
            new Handler().post(new Runnable() {
                @Override public void run() {
                    if (getView() == null) {
                        return;
                    }
                    // Example: with 2 recents and 1 favorite, getCount is 3 and the valid ListView
                    // positions are 0 to 3, so a remembered 3 is kept while 4 falls back to 0.
                    if (mActivatedPosition < 0 || mActivatedPosition > mAdapter.getCount()) {
                        mActivatedPosition = 0;
                    }

                    setSelectedItem(mActivatedPosition);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Reads only the row the cursor is on, and the caller moves the cursor; pinned is derived from
     * pinStatus.
     */
    private Skill inflateSkillFromCursor(Cursor cursor) {
        Skill skill = new Skill();
        skill.skillId = cursor.getLong(SkillQuery.SKILL_ID);
        skill.title = cursor.getString(SkillQuery.SKILL_TITLE);
        skill.categoryName = cursor.getString(SkillQuery.CATEGORY_NAME);
        skill.contentUrl = cursor.getString(SkillQuery.CONTENT_URL);
        skill.totalPages = cursor.getInt(SkillQuery.TOTAL_PAGES);
        skill.pinStatus = cursor.getInt(SkillQuery.PIN_STATUS);
        skill.pinned = skill.pinStatus == UserPinnedContent.PIN_STATUS_PINNED;
        return skill;
    }

    /**
     * Lists recents first and then favorites as one flat run of adapter positions that does not
     * include the browse header. Each setter replaces a whole list and redraws the list.
     */
    public static class SkillGroupAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Skill> mRecents;
        private List<Skill> mFavorites;

        public SkillGroupAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

            mRecents = new ArrayList<>();
            mFavorites = new ArrayList<>();
        }

        public void setRecents(List<Skill> recents) {
            mRecents = recents;
            notifyDataSetChanged();
        }

        public void setFavorites(List<Skill> favorites) {
            mFavorites = favorites;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mRecents.size() + mFavorites.size();
        }

        @Override
        public Object getItem(int position) {
            // Example: with 2 recents and 3 favorites, position 1 is the second recent and
            // position 3 is favorites index 1.
            if (position < mRecents.size()){
                return mRecents.get(position);
            }

            int favoritePosition = position - mRecents.size();
            return mFavorites.get(favoritePosition);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the skill ids.
            return ((Skill) getItem(position)).skillId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuse recycled view if possible. Otherwise inflate
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                // The ViewHolder stored as the tag lets recycled rows skip the findViewById
                // lookups.
                convertView = mInflater.inflate(R.layout.item_skill, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_skill_title);
                holder.header = (TextView) convertView.findViewById(R.id.item_skill_header);
                holder.category = (TextView) convertView.findViewById(R.id.item_skill_category);
                holder.btnPin = (ImageView) convertView.findViewById(R.id.item_skill_pin);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.item_skill_progress);

                convertView.setTag(holder);
            }

            Skill skill = (Skill)getItem(position);

            holder.title.setText(skill.title);
            holder.category.setText(skill.categoryName);

            // A pending pin shows a spinner. The star is made INVISIBLE rather than GONE
            // so the row keeps its layout.
            switch (skill.pinStatus) {
                case UserPinnedContent.PIN_STATUS_PENDING:
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.btnPin.setVisibility(View.INVISIBLE);
                    break;
                case UserPinnedContent.PIN_STATUS_PINNED:
                    holder.progress.setVisibility(View.GONE);
                    holder.btnPin.setVisibility(View.VISIBLE);
                    holder.btnPin.setImageResource(R.drawable.icon_star_fill);
                    break;
                default:
                    holder.progress.setVisibility(View.GONE);
                    holder.btnPin.setVisibility(View.VISIBLE);
                    holder.btnPin.setImageResource(R.drawable.icon_star);
                    break;
            }

            // The skill id travels on the view tag, so the click handler acts on whichever skill
            // the recycled row shows now.
            holder.btnPin.setTag(skill.skillId);
            holder.btnPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long skillId = (long) v.getTag();
                    ContentPinner pinner = new ContentPinner(v.getContext(), UserPinnedContent.PIN_CONTENT_TYPE_SKILL, skillId);

                    // Pinned skills are unpinned at once. Others are marked pending before the
                    // pin request is sent.
                    if (pinner.isPinned()) {
                        pinner.markPinUnpinned();
                        pinner.submitUnpinToService();
                    } else {
                        pinner.markPinPending();
                        pinner.submitPinToService();
                    }
                }
            });


            // Reset first because a recycled row may still carry a header from an earlier
            // position.
            holder.header.setVisibility(View.GONE);
            holder.header.setOnClickListener(null);

            // Position 0 is headed Recents, or Favorites when there are no recents, and the row at
            // index mRecents.size() starts the favorites. Example: with 3 recents, row 3 gets the
            // Favorites header; with none, row 0 does.
            if (position == 0) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(!mRecents.isEmpty() ? R.string.recents : R.string.favorites);
            } else if (position == mRecents.size()) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(R.string.favorites);
            }

            return convertView;
        }


        /**
         * Last position passed to setSelectedItem; calling again with the same position skips the
         * redraw.
         */
        private int mSelectedPosition = AdapterView.INVALID_POSITION;

        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }

            mSelectedPosition = position;
            notifyDataSetChanged();
        }


        /**
         * Cached child views of one item_skill row, stored as the row's tag.
         */
        public static class ViewHolder {
            TextView title;
            TextView header;
            TextView category;
            ImageView btnPin;
            ProgressBar progress;
        }
    }

    /**
     * Skill query projection and column indexes.
     */
    interface SkillQuery {
        /**
         * Column order matters, because the index constants below are positions in this array,
         * with _id at 0.
         */
        String[] PROJECTION = {
                "_id",
                "skill_id",
                "skill_title",
                "content_url",
                "category_name",
                "total_pages",
                "pin_status",
        };

        int SKILL_ID               = 1;
        int SKILL_TITLE            = 2;
        int CONTENT_URL            = 3;
        int CATEGORY_NAME          = 4;
        int TOTAL_PAGES            = 5;
        int PIN_STATUS             = 6;
    }
}
