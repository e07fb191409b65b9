/*
 * Shows one list that merges two cursor queries over a joined video/user URI: up to three of the
 * most recently accessed videos, then every pinned video sorted by title, all below a browse
 * header that cannot be selected. Each load is turned into Video objects and replaces one section
 * of the adapter. Row clicks are mapped from list positions to adapter positions, and the chosen
 * Video is reported to the host activity, which must implement Callbacks. In two-pane mode one row
 * stays checked, and a selection is applied again after each load. A search action view shows or
 * hides a child results fragment over the list, and each row's star button pins or unpins its
 * video through ContentPinner.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The master fragment for video browsing, listing recent and favorite videos with a browse header and search.
 */
public class VideoGroupFragment extends ListFragment 
         implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
    
    /**
     * Argument key for the two-pane flag; when there are no arguments, mTwoPane stays false.
     */
    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";
    
    /**
     * Set in onAttach and cleared in onDetach; setSelectedItem checks it for null, but the browse
     * click handler does not.
     */
    private Callbacks mCallbacks;
    
    /**
     * Assigned in onCreateOptionsMenu; onPause and configureSearchAction read it, so both depend
     * on the menu having been created first.
     */
    private MenuItem mSearchItem;
    private View mSearchResultsContainer;
    private boolean mTwoPane;
    /**
     * Adapter position of the current two-pane selection, where -1 means none yet; setSelectedItem
     * updates it, and the post-load runnable resets it to 0 when it is out of range.
     */
    private int mActivatedPosition = -1;
    
    private VideoGroupAdapter mAdapter;

    /**
     * Loader ids; onCreateLoader and onLoadFinished both switch on them to choose the query and
     * the adapter section.
     */
    private static final int QUERY_RECENTS = 1;
    private static final int QUERY_FAVORITES = 2;
    /**
     * Appended to the recents sort order as a SQL LIMIT, so the recents section holds at most
     * three rows.
     */
    private static final int MAX_RECENTS = 3;
    
    /**
     * A callback interface that all activities containing this fragment must implement. This mechanism allows activities
     * to be notified of item selections.
     */
    public interface Callbacks {
        /**
         * Callback for when a video has been selected.
         */
        public void onVideoSelected(Video video);
        public void onBrowseVideosPressed();
    }

    /**
     * Stores the flag in the arguments bundle, which the framework keeps when it recreates the
     * fragment, and onCreate reads it back.
     */
    public static VideoGroupFragment newInstance(boolean twoPane) {
        VideoGroupFragment fragment = new VideoGroupFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
            mTwoPane  = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false); 
        }
        
        // The adapter starts with two empty lists, so getCount is 0 until the first load finishes.
        mAdapter = new VideoGroupAdapter(getActivity());
        setListAdapter(mAdapter);
        getActivity().setTitle(R.string.videos_title);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_group, container, false);
        
        // The header is added as not selectable and takes list position 0, so every video row sits
        // one higher in the ListView than in the adapter.
        ListView lv = (ListView)rootView.findViewById(android.R.id.list);
        ViewGroup browseContainer = (ViewGroup)inflater.inflate(R.layout.header_browse_layout, lv, false);
        lv.addHeaderView(browseContainer, null, false);

        // The inner browse header goes inside the container, and its browse button forwards the
        // press to the host activity.
        View browseHeader = inflater.inflate(R.layout.header_browse, browseContainer, false);
        browseContainer.addView(browseHeader);
        browseHeader.findViewById(R.id.browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onBrowseVideosPressed();
            }
        });
        
        // Holds the child search results fragment; onQueryTextChange shows or hides it.
        mSearchResultsContainer = rootView.findViewById(R.id.media_group_search_results_container);
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu supplies the search item used by configureSearchAction and onPause.
        setHasOptionsMenu(true);
        if (mTwoPane) {
            // Single choice is enabled only in two-pane mode, where the checked row marks the
            // video shown beside the list.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // restartLoader drops any earlier loader with the same id, so both queries run again each
        // time the activity is created.
        getLoaderManager().restartLoader(QUERY_RECENTS, null, this);
        getLoaderManager().restartLoader(QUERY_FAVORITES, null, this);
    }
    
    @Override
    public void onPause() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard through the window token of the search action view; this
        // assumes mSearchItem was set and its action view is a SearchView.
        imm.hideSoftInputFromWindow(((SearchView)(MenuItemCompat.getActionView(mSearchItem))).getWindowToken(), 0);
        super.onPause();
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // The host is taken from getActivity rather than from the context argument, and attaching
        // to an activity without Callbacks fails at once.
        if(!(activity instanceof Callbacks)) {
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

        mSearchItem = menu.findItem(R.id.action_search);
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override 
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, setting the same listeners again on the current
        // action view.
        configureSearchAction();
    }
    
    private void configureSearchAction() {
        SearchView searchView = (SearchView)(MenuItemCompat.getActionView(mSearchItem));
        // With no action view, no query or collapse listener is registered, so search does
        // nothing.
        if (searchView == null) {
            return;
        }
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setOnQueryTextListener(this);
        // Collapsing passes null to onQueryTextChange, and TextUtils.isEmpty treats null as empty,
        // so the results container is hidden; both handlers return true so the item may expand and
        // collapse.
        MenuItemCompat.setOnActionExpandListener(mSearchItem, 
                new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // reset search when the ActionView is collapsed
                VideoGroupFragment.this.onQueryTextChange(null);
                return true;
            }
            
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query is treated the same as typed text.
        return onQueryTextChange(query);
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            // Each non-empty change passes the whole text to the child fragment; the first call
            // creates that fragment.
            getSearchResults().updateSearchQuery(newText);
            // show the search results container on top of the list
            mSearchResultsContainer.setVisibility(View.VISIBLE);
        } else {
            // hide the search results container
            mSearchResultsContainer.setVisibility(View.GONE);
        }
        // Returning true marks the event as handled whether or not a query was run.
        return true;
    }
    
    private VideoListFragment getSearchResults() {
        // The child is found by its container id, so once it has been added, later calls reuse it
        // instead of creating another.
        VideoListFragment browseFragment = (VideoListFragment) 
                getChildFragmentManager().findFragmentById(R.id.media_group_search_results_container); 
        if (browseFragment == null) {
            browseFragment = VideoListFragment.newInstance(null, false);
            getChildFragmentManager().beginTransaction()
                .replace(R.id.media_group_search_results_container, browseFragment)
                .commit();
        }
        return browseFragment;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // account for browse header at index 0
        position -= 1;
        // Example: tapping the first video row, at list position 1, selects adapter position 0,
        // which getItem maps to the first recent or, when there are no recents, to the first
        // favorite.
        setSelectedItem(position);
    }
    
    /**
     * Takes an adapter position, not a list position, or INVALID_POSITION to clear the check in
     * two-pane mode. The list calls count the browse header, so they take the position plus one.
     * The host is notified only while attached and only for a real position.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            mAdapter.setSelectedItem(position);
            if (position == ListView.INVALID_POSITION) {
                // Clearing uses the previous mActivatedPosition, shifted by one for the header,
                // because INVALID_POSITION names no row to uncheck.
                getListView().setItemChecked(mActivatedPosition + 1, false);
            } else {
                // Scrolls to the row and checks it, both at the list position, one past the
                // adapter position.
                getListView().setSelection(position + 1);
                getListView().setItemChecked(position + 1, true);
            }
            mActivatedPosition = position;
        }
        if (mCallbacks != null && position != ListView.INVALID_POSITION) {
            // The position must be below getCount; a larger one reaches past the end of the
            // favorites list in getItem.
            Video video = (Video) mAdapter.getItem(position);
            mCallbacks.onVideoSelected(video);
        }
    }
    
    // Query the recent videos, as well as locally pinned videos
    
    interface VideoQuery {
        /**
         * Column order fixes the indices below; index 0, the _ID column, is not read by
         * inflateVideoFromCursor.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                "video_id",
                "video_title",
                "content_url",
                "subcategory_name",
                "pin_status",
        };
        /**
         * Each constant must match its column's position in PROJECTION, or inflateVideoFromCursor
         * reads the wrong column.
         */
        int VIDEO_ID = 1;
        int VIDEO_TITLE = 2;
        int CONTENT_URL = 3;
        int SUBCATEGORY = 4;
        int PIN_STATUS = 5;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
        case QUERY_RECENTS:
            // Only videos with a positive access timestamp count as recent, and the limit is
            // carried in the sort-order string, giving "access_timestamp DESC LIMIT 3".
            loader = new CursorLoader(getActivity(),
                    Video.CONTENT_JOIN_USER_URI,
                    VideoQuery.PROJECTION,
                    "access_timestamp>0",
                    null,
                    // sort by descending access timestamp
                    "access_timestamp DESC LIMIT " + 
                        MAX_RECENTS);
            break;
        case QUERY_FAVORITES:
            // Selection arguments are strings, so the pinned status is passed in text form. This is
            // the same status that marks a video as pinned below.
            String pinStatusStr = Integer.toString(UserPinnedContent.PIN_STATUS_PINNED);
            String[] selectionArgs = { pinStatusStr }; 
            // Favorites have no row limit and are ordered by title.
            loader = new CursorLoader(getActivity(),
                    Video.CONTENT_JOIN_USER_URI,
                    VideoQuery.PROJECTION,
                    "pin_status=?", 
                    selectionArgs,
                    "video_title");
            break;
        }
        // An id other than the two query ids returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<Video> videos = new ArrayList<Video>();
        // A null or empty cursor yields an empty list, which still replaces its section and so
        // clears it.
        if (data != null && data.moveToFirst()) {
            do {
                videos.add(inflateVideoFromCursor(data));
            } while (data.moveToNext());
        }

        // Each loader replaces only its own section, so the other section keeps its last result.
        switch (loader.getId()) {
        case QUERY_RECENTS:
            mAdapter.setRecents(videos);
            break;
        case QUERY_FAVORITES:
            mAdapter.setFavorites(videos);
            break;
        }
        if (mTwoPane) {
            // Ensure an item is selected in two-pane mode.
            // Using a handler to ensure this happens after existing operations.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // nothing to select when there are no videos
                    if (mAdapter.getCount() == 0) {
                        return;
                    }
                    // On the first load nothing has been picked yet, and after a reload the
                    // picked row may be gone, so the first row is selected. This runs after each
                    // of the two loads, so selection may be applied twice.
                    if (mActivatedPosition < 0 || mActivatedPosition >= mAdapter.getCount()) {
                        mActivatedPosition = 0;
                    }
                    setSelectedItem(mActivatedPosition);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    
    private Video inflateVideoFromCursor(Cursor cursor) {
        Video video = new Video();
        // Columns are read by the VideoQuery indices, which must stay in step with PROJECTION.
        video.videoId = cursor.getLong(VideoQuery.VIDEO_ID);
        video.title = cursor.getString(VideoQuery.VIDEO_TITLE);
        video.contentUrl = cursor.getString(VideoQuery.CONTENT_URL);
        video.subcategory = cursor.getString(VideoQuery.SUBCATEGORY);
        video.pinStatus = cursor.getInt(VideoQuery.PIN_STATUS);
        // pinned mirrors the status that the favorites query selects on.
        video.pinned = video.pinStatus == UserPinnedContent.PIN_STATUS_PINNED;
        return video;
    }
    
    /**
     * Presents two lists as one sequence, recents first and favorites after; for example, with 2
     * recents and 3 favorites, getCount is 5 and position 3 is favorites index 1.
     */
    public static class VideoGroupAdapter extends BaseAdapter {
        
        private LayoutInflater mInflater;
        private int mSelectedPosition = ListView.INVALID_POSITION;
        private List<Video> mRecents;
        private List<Video> mFavorites;
        
        public VideoGroupAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mRecents = new ArrayList<Video>();
            mFavorites = new ArrayList<Video>();
        }
        
        /**
         * The list given is stored as is and replaces the previous one, and notifyDataSetChanged
         * makes the ListView redraw its rows.
         */
        public void setRecents(List<Video> videos) {
            mRecents = videos;
            notifyDataSetChanged();
        }
        
        public void setFavorites(List<Video> videos) {
            mFavorites = videos;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return mRecents.size() + mFavorites.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions below the recents size come from recents; the rest are shifted down by
            // that size into favorites.
            if (position < mRecents.size()) {
                return mRecents.get(position);
            }
            position -= mRecents.size();
            return mFavorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            Video video = (Video) getItem(position);
            // The row id is the video's id, not its position, so it stays with the video when the
            // sections reload.
            return video.videoId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItemView = null;
            ViewHolder holder = null;
            // A recycled row keeps its ViewHolder in its tag, so no findViewById lookups are
            // repeated.
            if (convertView != null) {
                listItemView = convertView;
                holder = (ViewHolder) listItemView.getTag();
            } else {
                listItemView = mInflater.inflate(R.layout.item_video_group, parent, false);
                
                holder = new ViewHolder();
                holder.title = (TextView) listItemView.findViewById(R.id.item_video_title);
                holder.header = (TextView) listItemView.findViewById(R.id.item_video_header);
                holder.subcategory = (TextView) listItemView.findViewById(R.id.item_video_subcategory);
                holder.btnPin = (ImageView) listItemView.findViewById(R.id.item_video_pin);
                holder.progress = (ProgressBar) listItemView.findViewById(R.id.item_video_progress);
                listItemView.setTag(holder);
            }
            
            Video video = (Video) getItem(position);
            holder.title.setText(video.title);
            holder.subcategory.setText(video.subcategory);
            
            // update pin button and progress bar based on video pin status 
            switch (video.pinStatus) {
            // Pinned shows a filled star, pending shows only the progress bar, and any other
            // value shows an empty star.
            case UserPinnedContent.PIN_STATUS_PINNED:
                holder.progress.setVisibility(View.GONE);
                holder.btnPin.setVisibility(View.VISIBLE);
                holder.btnPin.setImageResource(R.drawable.icon_star_fill);
                break;
            case UserPinnedContent.PIN_STATUS_PENDING:
                holder.progress.setVisibility(View.VISIBLE);
                holder.btnPin.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.btnPin.setVisibility(View.VISIBLE);
                holder.btnPin.setImageResource(R.drawable.icon_star);
            }
            
            // The tag carries the video id as a boxed Long, which the click handler reads back, so
            // a recycled button always acts on the video it was last bound to.
            holder.btnPin.setTag(video.videoId);
            holder.btnPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long videoId = (Long)v.getTag();
                    ContentPinner pinner = new ContentPinner(v.getContext(), UserPinnedContent.PIN_CONTENT_TYPE_VIDEO, videoId);
                    // The choice to pin or unpin comes from the pinner's own state, not from the
                    // pinStatus drawn on the row; pinning first marks the pin pending and then
                    // submits it.
                    if (pinner.isPinned()) {
                        // if pinned, unpin
                        pinner.markPinUnpinned();
                        pinner.submitUnpinToService();
                    } else {
                        // otherwise, pin
                        pinner.markPinPending();
                        pinner.submitPinToService();
                    }

                }
                
            });
            
            // The header is reset first, because a recycled row may still show a header from
            // another position.
            holder.header.setVisibility(View.GONE);
            holder.header.setOnClickListener(null);
            // Example: with 3 recents, headers appear at 0 for recents and at 3 for favorites;
            // with no recents, position 0 shows the favorites header, and the else branch, also at
            // 0, is not reached.
            if (position == 0) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(
                        !mRecents.isEmpty() ? R.string.recents : R.string.favorites);
            } else if (position == mRecents.size()) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(R.string.favorites);
            }
            
            return listItemView;
        }

        /**
         * Setting the same position again returns early and skips a redraw.
         */
        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
        
        /**
         * Caches one row's child views, stored in the row's tag by getView.
         */
        public static class ViewHolder {
            TextView title;
            TextView header;
            TextView subcategory;
            ImageView btnPin;
            ProgressBar progress;
        }
    }
}
