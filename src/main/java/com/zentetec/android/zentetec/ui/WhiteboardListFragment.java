/*
 * Builds a sectioned list of whiteboards with up to three sources, in this order: an optional "new
 * whiteboard" entry, local .wbd files found on a background task, then rows from a
 * content-provider query. onActivityCreated starts the file read, and its onPostExecute stores the
 * files and only then restarts the cursor loader, so onLoadFinished can merge both sources into
 * the adapter. Tapping a row goes through loadWhiteboard. Local and new entries go straight to the
 * host activity's Callbacks; any other whiteboard is pinned first, and its id is remembered so a
 * later cursor reload can open it. The nested adapter draws each row's header, pin star, progress
 * bar and share button from a WhiteboardFile record.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Whiteboard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The host activity must implement Callbacks; onAttach throws otherwise, and every selection is
 * reported through that interface.
 */
public class WhiteboardListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SectionBaseAdapter.OnListSectionChangedListener<String> {

    /**
     * Argument key read in onCreate into mShowNew, which decides whether onLoadFinished puts the
     * "new whiteboard" row first.
     */
    public static final String ARG_SHOW_NEW = "show_new";

    /**
     * Negative sentinel ids mark rows that do not come from the cursor. loadWhiteboard and
     * bindView branch on them, and loadWhiteboard returns for both before mPendingWhiteboardId is
     * set.
     */
    private static final int WHITEBOARD_ID_USER = -1;
    private static final int WHITEBOARD_ID_NEW = -2;

    // Cursor loader IDs.
    private static final int QUERY_WHITEBOARDS = 1;

    private WhiteboardAdapter mAdapter;
    private Callbacks mCallbacks;
    private TextView mStickyHeader;
    /**
     * Filled in onPostExecute before the loader starts, then copied into the adapter list on every
     * cursor load.
     */
    private ArrayList<WhiteboardAdapter.WhiteboardFile> mLocalFiles;
    /**
     * Zero means no open request is waiting; a positive id is a whiteboard the user tapped before
     * it was pinned.
     */
    private long mPendingWhiteboardId;
    private boolean mShowNew;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * A whiteboard has been selected. isLocal is true for whiteboards stored as local files.
         */
        public void onWhiteboardSelected(long id, String contentUrlOrName, String title, boolean isLocal);

        /**
         * An option to create a new whiteboard has been selected.
         */
        public void onNewWhiteboardSelected();
    }

    /**
     * Column indexes into PROJECTION. Index 0 is "_id", which is never read, so WHITEBOARD_ID = 1
     * points at "whiteboard_id"; reordering PROJECTION means updating every constant here.
     */
    interface WhiteboardQuery {
        int WHITEBOARD_ID = 1;
        int WHITEBOARD_TITLE = 2;
        int CATEGORY = 3;
        int CONTENT_URL = 4;
        int PIN_STATUS = 5;

        String[] PROJECTION = {
                "_id",
                "whiteboard_id",
                "whiteboard_title",
                "whiteboard_category",
                "content_url",
                "pin_status"
        };

    }

    /**
     * onCreate reads ARG_SHOW_NEW from getArguments() with no null check, so instances need these
     * arguments, which this factory supplies.
     */
    public static WhiteboardListFragment newInstance(boolean showNew) {
        WhiteboardListFragment f = new WhiteboardListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_NEW, showNew);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNew = getArguments().getBoolean(ARG_SHOW_NEW);
        mAdapter = new WhiteboardAdapter(getActivity());
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);

        // The shared list layout has a filter view that this screen hides. The plain header above
        // the list acts as a sticky section title, updated by onListSectionChanged.
        View filterView = view.findViewById(R.id.filter);
        filterView.setVisibility(View.GONE);

        mStickyHeader = (TextView) view.findViewById(R.id.plain_list_header);
        mStickyHeader.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.whiteboard_title);

        // This wiring needs getListView(), which exists only after onCreateView.
        // readLocalWhiteboardFiles then starts the chain that leads to the first cursor load.
        mAdapter.setOnListSectionChangedListener(this);
        mAdapter.setListView(getListView());
        mAdapter.setStickyHeaderView(mStickyHeader);
        readLocalWhiteboardFiles();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the activity's Application object to be a USAHMobileCoachApplication;
        // page tracking is sent on every resume.
        USAHMobileCoachApplication app = (USAHMobileCoachApplication)getActivity().getApplication();
        app.getAnalytics().trackPage(getActivity(), "whiteboard", "whiteboard", null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time rather than at the first tap, since loadWhiteboard calls mCallbacks
        // without checking it.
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

    /*********************
     * Event handlers
     *********************/

    @Override
    public void onListSectionChanged(int position, String viewText) {
        // Skips empty section names and text that has not changed, so scrolling within one section
        // does not reset the header text.
        if (TextUtils.isEmpty(viewText) || viewText.equals(mStickyHeader.getText())) {
            return;
        }

        mStickyHeader.setText(viewText);
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        setSelectedItem(position);
    }

    /*********************
     * Public methods
     *********************/

    /**
     * Set the currently selected whiteboard.
     */
    public void setSelectedItem(int position) {
        // The position indexes the adapter list built in onLoadFinished. For example, with
        // mShowNew true and two local files, position 0 is the new entry, 1 and 2 are the files,
        // and 3 is the first cursor row.
        loadWhiteboard(mAdapter.getWhiteboardId(position), mAdapter.getContentUrl(position), mAdapter.getTitle(position));
    }

    /**
     * contentUrlOrName is the .wbd filename for local rows and the content_url column for library
     * rows; name is the displayed title.
     */
    private void loadWhiteboard(long wbId, String contentUrlOrName, String name) {
        // Local and new whiteboards open directly; others must be pinned before they can be opened.
        mPendingWhiteboardId = 0;
        // The reset comes first, so an older unanswered pin request is not opened later after the
        // user has chosen something else.
        if (WHITEBOARD_ID_USER == wbId) {
            mCallbacks.onWhiteboardSelected(wbId, contentUrlOrName, name, true);
            return;
        }
        if (WHITEBOARD_ID_NEW == wbId) {
            mCallbacks.onNewWhiteboardSelected();
            return;
        }

        ContentPinner pinner = new ContentPinner(getActivity(), UserPinnedContent.PIN_CONTENT_TYPE_WHITEBOARD, wbId);
        if (pinner.isPinned()) {
            mCallbacks.onWhiteboardSelected(wbId, contentUrlOrName, name, false);
        } else {
            // Remembers the request so onLoadFinished can open it once a fresh cursor reports this
            // id as pinned.
            mPendingWhiteboardId = wbId;
            pinner.markPinPending();
            pinner.submitPinToService();
        }
    }

    /*********************
     * Private methods
     *********************/

    /**
     * Asynchronously read the list of local whiteboard files.
     */
    private void readLocalWhiteboardFiles() {
        // The directory is listed off the main thread; onPostExecute gets the result back on the
        // main thread, where it can touch fields and the loader manager.
        new AsyncTask<Void, Void, ArrayList<WhiteboardAdapter.WhiteboardFile>>() {
            @Override
            protected ArrayList<WhiteboardAdapter.WhiteboardFile> doInBackground(Void... none) {
                // First find the names of all the whiteboards so we can sort them. Listing the files returns them in
                // an unsorted order.
                ArrayList<WhiteboardAdapter.WhiteboardFile> localWhiteboards = new ArrayList<>();
                ArrayList<String> localWhiteboardFilenames = new ArrayList<>();
                File wbFileDir = ZenteTecWhiteboard.getLocalWhiteboardFileDirectory(getActivity());
                // A missing directory, or a path that is not a directory, gives an empty local
                // list rather than an error.
                if (wbFileDir.exists() && wbFileDir.isDirectory()) {
                    File[] files = wbFileDir.listFiles();
                    for (File f : files) {
                        // Only names ending in ".wbd" are kept, and the full filename, extension
                        // included, becomes the displayed name.
                        if (f.getName().endsWith(".wbd")) {
                            localWhiteboardFilenames.add(f.getName());
                        }
                    }
                }

                // Sort the filenames so the loaded files are alphabetized.
                Collections.sort(localWhiteboardFilenames);

                for (String filename : localWhiteboardFilenames) {
                    WhiteboardAdapter.WhiteboardFile wbFile = new WhiteboardAdapter.WhiteboardFile();
                    wbFile.filename = filename;
                    wbFile.name = wbFile.filename;
                    wbFile.section = getString(R.string.whiteboard_section_user);
                    // Local files are always available, so they count as pinned.
                    wbFile.pinStatus = UserPinnedContent.PIN_STATUS_PINNED;
                    // Every local file shares the id -1, so rows are told apart by position and
                    // filename, not by getItemId.
                    wbFile.id = WHITEBOARD_ID_USER;

                    localWhiteboards.add(wbFile);
                }

                return localWhiteboards;
            }

            @Override
            protected void onPostExecute(ArrayList<WhiteboardAdapter.WhiteboardFile> localWhiteboardFiles) {
                // Storing the list before restartLoader means onLoadFinished's addAll always finds
                // mLocalFiles set, because the loader is started only here.
                mLocalFiles = localWhiteboardFiles;

                // Setup the cursor.
                getLoaderManager().restartLoader(QUERY_WHITEBOARDS, null, WhiteboardListFragment.this);
            }
        }.execute();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case QUERY_WHITEBOARDS:
                // Only rows with coach_id=0 are queried. Sorting by category first keeps rows of
                // the same section next to each other, which the sectioned adapter and sticky
                // header show.
                return new CursorLoader(getActivity(), Whiteboard.CONTENT_JOIN_USER_URI,
                        WhiteboardQuery.PROJECTION, "coach_id=0", null,
                        "whiteboard_category, whiteboard_id");

        }
        // Any other loader id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case QUERY_WHITEBOARDS:
                // Load all the whiteboards into the adapter.
                ArrayList<WhiteboardAdapter.WhiteboardFile> newFiles = new ArrayList<WhiteboardAdapter.WhiteboardFile>();

                // The new entry has no filename and keeps the default pinStatus of 0, so bindView
                // shows no progress for it.
                if (mShowNew) {
                    // Offer an item for creating a new whiteboard.
                    WhiteboardAdapter.WhiteboardFile userWhiteboard = new WhiteboardAdapter.WhiteboardFile();
                    userWhiteboard.name = getString(R.string.whiteboard_new);
                    userWhiteboard.id = WHITEBOARD_ID_NEW;
                    userWhiteboard.section = getString(R.string.whiteboard_section_user);
                    newFiles.add(userWhiteboard);
                }

                // Local files go after the new entry and before the library rows, under the same
                // user section.
                newFiles.addAll(mLocalFiles);
                // A null or empty cursor leaves only the new entry and the local files.
                if (data != null && data.moveToFirst()) {
                    do {
                        WhiteboardAdapter.WhiteboardFile wb = new WhiteboardAdapter.WhiteboardFile();
                        wb.filename = data.getString(WhiteboardQuery.CONTENT_URL);
                        wb.name = data.getString(WhiteboardQuery.WHITEBOARD_TITLE);
                        wb.id = data.getLong(WhiteboardQuery.WHITEBOARD_ID);
                        wb.pinStatus = data.getInt(WhiteboardQuery.PIN_STATUS);
                        wb.section = data.getString(WhiteboardQuery.CATEGORY);
                        newFiles.add(wb);
                    } while (data.moveToNext());
                }

                // The adapter list is replaced as a whole, and the section index is rebuilt after
                // it so section lookups match the new rows.
                mAdapter.setWhiteboardFiles(newFiles);
                mAdapter.updateSectionIndex();

                // If an action was taken while the whiteboard wasn't local, then try and open the whiteboard
                // if it was since pinned.
                if (mPendingWhiteboardId > 0 && data != null && data.moveToFirst()) {
                    do {
                        if (data.getLong(WhiteboardQuery.WHITEBOARD_ID) == mPendingWhiteboardId) {
                            // Only attempt to open the whiteboard if it's now pinned.
                            if (UserPinnedContent.PIN_STATUS_PINNED == data.getInt(WhiteboardQuery.PIN_STATUS)) {
                                // mPendingWhiteboardId is passed by value before loadWhiteboard
                                // sets the field to zero, so the call still gets 42 and the field
                                // is cleared.
                                loadWhiteboard(mPendingWhiteboardId, data.getString(WhiteboardQuery.CONTENT_URL),
                                        data.getString(WhiteboardQuery.WHITEBOARD_TITLE));
                            }
                            // Returning on the first match leaves the id pending when the row is
                            // not yet pinned, so the next reload tries again.
                            return;
                        }
                    } while (data.moveToNext());
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case QUERY_WHITEBOARDS:
                break;
        }
    }

    /**
     * Backed by a list of WhiteboardFile records. The section string is both the comparison value
     * and the displayed section text.
     */
    public static class WhiteboardAdapter extends SectionBaseAdapter<String, String> {
        private ArrayList<WhiteboardFile> mWhiteboardFiles = new ArrayList<WhiteboardFile>();

        public WhiteboardAdapter(Context context) {
            super(context);
        }

        /**
         * The list is stored by reference, so the caller must not change it after handing it over.
         */
        public void setWhiteboardFiles(ArrayList<WhiteboardFile> wbFiles) {
            mWhiteboardFiles = wbFiles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mWhiteboardFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mWhiteboardFiles.get(position);
        }

        @Override
        public String getItemString(int position) {
            return mWhiteboardFiles.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            // Returns the whiteboard id, so every local file reports -1 and the new entry -2;
            // onListItemClick ignores this id and uses the position instead.
            return mWhiteboardFiles.get(position).id;
        }

        @Override
        public String getSectionComparisonValue(int position) {
            return mWhiteboardFiles.get(position).section;
        }

        @Override
        public String getSectionContent(Context context, int position, String comparisonValue) {
            return mWhiteboardFiles.get(position).section;
        }

        public long getWhiteboardId(int position) {
            return mWhiteboardFiles.get(position).id;
        }

        public String getContentUrl(int position) {
            return mWhiteboardFiles.get(position).filename;
        }

        public String getTitle(int position) {
            return mWhiteboardFiles.get(position).name;
        }

        @Override
        public void bindHeader(View headerView, Context context, int position, String comparisonValue) {
        }

        /**
         * Headers live inside each row layout and are shown by bindView through showTop, which is
         * why newHeader returns null and bindHeader does nothing.
         */
        @Override
        public boolean headerIsIncludedInRowLayout() {
            return true;
        }

        @Override
        public View newHeader(Context context, int position, ViewGroup parent, LayoutInflater inflater) {
            return null;
        }

        @Override
        public void bindView(View view, Context context, int position, boolean showTop) {
            // Relies on the ViewHolder tag that newView attaches to every row.
            ViewHolder vh = (ViewHolder) view.getTag();
            WhiteboardFile wbFile = mWhiteboardFiles.get(position);

            if (showTop) {
                vh.header.setText(wbFile.section);
                vh.header.setVisibility(View.VISIBLE);
            } else {
                vh.header.setVisibility(View.GONE);
            }

            vh.title.setText(wbFile.name);
            // Hidden by default because rows are recycled; otherwise a star from a library row
            // could stay visible on a local or new row.
            vh.btnPin.setVisibility(View.INVISIBLE);
            // Show progress only while a pin is pending.
            switch (wbFile.pinStatus) {
                case UserPinnedContent.PIN_STATUS_PENDING: {
                    vh.progress.setVisibility(View.VISIBLE);
                    break;
                }
                case UserPinnedContent.PIN_STATUS_PINNED: {
                    vh.progress.setVisibility(View.GONE);
                    break;
                }
                default: {
                    vh.progress.setVisibility(View.GONE);
                }
            }

            // Show or hide the appropriate buttons.
            vh.btnShare.setVisibility(View.VISIBLE);
            // Share is shown and the new icon hidden before each bind, for the same recycling
            // reason, and the branches below override them.
            vh.iconNew.setVisibility(View.GONE);

            // The new-whiteboard row shows its icon and hides share, since it has no file behind
            // it.
            if (wbFile.id == WHITEBOARD_ID_NEW) {
                vh.iconNew.setVisibility(View.VISIBLE);
                vh.btnShare.setVisibility(View.INVISIBLE);
            } else if (wbFile.id == WHITEBOARD_ID_USER) {
                // The pin button is disabled for user whiteboards.
                vh.btnPin.setOnClickListener(null);
            } else {
                // Library rows show the star, filled when pinned, and hide it while a pin is pending.
                vh.btnPin.setVisibility(wbFile.pinStatus == UserPinnedContent.PIN_STATUS_PENDING ? View.INVISIBLE : View.VISIBLE);
                vh.btnPin.setImageResource(wbFile.pinStatus == UserPinnedContent.PIN_STATUS_PINNED ? R.drawable.icon_star_fill : R.drawable.icon_star);
                // The id is boxed as a Long in the tag, and onClick unboxes it, so each recycled
                // button acts on the row it was last bound to.
                vh.btnPin.setTag(wbFile.id);
                vh.btnPin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long whiteboardId = (Long) view.getTag();
                        ContentPinner pinner = new ContentPinner(view.getContext(), UserPinnedContent.PIN_CONTENT_TYPE_WHITEBOARD, whiteboardId);
                        // Toggles the pin: a pinned whiteboard is marked unpinned and unpinned
                        // through the service; any other state is marked pending and pinned.
                        if (pinner.isPinned()) {
                            pinner.markPinUnpinned();
                            pinner.submitUnpinToService();
                        } else {
                            pinner.markPinPending();
                            pinner.submitPinToService();
                        }
                    }
                });
            }

            // The whole record is tagged so the click handler can rebuild the file path for the
            // row.
            vh.btnShare.setTag(wbFile);
            vh.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WhiteboardFile wbFile = (WhiteboardFile) view.getTag();

                    Uri wbUri;
                    if (wbFile.id == WHITEBOARD_ID_USER) {
                            wbUri = Uri.parse("file://" + ZenteTecWhiteboard.getLocalWhiteboardFileDirectory(view.getContext()).getAbsolutePath() + "/" + wbFile.filename);
                    } else {
                            wbUri = Uri.parse("file://" + view.getContext().getExternalFilesDir(null).getAbsolutePath() + "/whiteboard/" + wbFile.filename);
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // A custom MIME type, so only receivers that accept it, or wildcard types, are
                    // offered.
                    shareIntent.setType("zentetec/x-wbd");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, view.getResources().getString(R.string.share_whiteboard_subject));
                    // The share text resource is parsed as HTML, so its markup arrives as styled
                    // text.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(view.getResources().getString(R.string.share_whiteboard_text)));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, wbUri);

                    view.getContext().startActivity(shareIntent);
                }
            });
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent, LayoutInflater inflater) {
            // Inflates a row and caches its child views in a ViewHolder, so bindView avoids
            // repeated findViewById calls.
            View convertView = inflater.inflate(R.layout.item_whiteboard, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.header = (TextView) convertView.findViewById(R.id.item_whiteboard_header);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_whiteboard_title);
            viewHolder.btnPin = (ImageView) convertView.findViewById(R.id.item_whiteboard_pin);
            viewHolder.btnShare = (ImageView) convertView.findViewById(R.id.item_whiteboard_share);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.item_whiteboard_progress);
            viewHolder.iconNew = (ImageView) convertView.findViewById(R.id.item_whiteboard_new);
            convertView.setTag(viewHolder);

            return convertView;
        }

        public static class ViewHolder {
            TextView header;
            TextView title;
            ImageView btnPin;
            ImageView btnShare;
            ProgressBar progress;
            ImageView iconNew;
        }

        /**
         * filename holds the .wbd name for local rows, content_url for library rows, and null for
         * the new entry; id is either a sentinel or whiteboard_id.
         */
        public static class WhiteboardFile {
            public String filename;
            public String name;
            public long id;
            public int pinStatus;
            public String section;
        }
    }
}
