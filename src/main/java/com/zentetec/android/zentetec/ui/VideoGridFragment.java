/*
 * Lists the videos of one category, grouped under subcategory headers, and either plays a tapped
 * video or starts its purchase. The category name comes from the arguments. A CursorLoader filters
 * the video provider by that name and hands the cursor to VideoAdapter, which reads columns by the
 * VideoQuery indexes. The host activity must implement VideoListFragment.Callbacks: it supplies
 * the purchase inventory in onCreate and receives the purchase and playback requests from
 * setSelectedItem. reload() restarts the query, and other code can reach it through Reloadable.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.ui.view.SectionedCursorAdapter;

import java.util.Locale;

public class VideoGridFragment extends ListFragment
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        Reloadable {

    private static final String ARGS_CATEGORY_NAME = "category_name";

    interface VideoQuery {
        /**
         * _ID is column 0 and has no constant; the constants below are positions in this array and
         * must change with it.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                "video_title",
                "content_url",
                "subcategory_name",
                "is_for_purchase",
                "pricing_key"
        };

        int VIDEO_TITLE = 1;
        int CONTENT_URL = 2;
        int SUBCATEGORY = 3;
        int IS_FOR_PURCHASE = 4;
        int PURCHASE_KEY = 5;
    }

    /**
     * Cursor adapter that sections rows by subcategory and marks videos that have not been bought.
     * Its position-based getters move the shared cursor, and they return null or false when there
     * is no cursor or the position is out of range.
     */
    public static class VideoAdapter extends SectionedCursorAdapter<String, String> {

        private InAppPurchaseHelper.UsahInventory mInventory;

        public VideoAdapter(Context context) {
            super(context, false);
        }

        /**
         * Rebinds the visible rows so that the purchase badges follow the new set of purchased
         * SKUs.
         */
        public void setInventory(InAppPurchaseHelper.UsahInventory inventory) {
            mInventory = inventory;
            notifyDataSetChanged();
        }

        @Override
        public String getSectionComparisonValue(Cursor cursor) {
            // Rows with an equal subcategory belong to one section; getSectionContent uses that
            // value unchanged as the header text.
            return cursor.getString(VideoQuery.SUBCATEGORY);
        }

        @Override
        public String getSectionContent(Context context, Cursor cursor, String sectionValue) {
            return sectionValue;
        }

        public String getContentUrl(int position) {
            String url = null;

            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                url = cursor.getString(VideoQuery.CONTENT_URL);
            }

            return url;
        }

        public String getTitle(int position) {
            String videoTitle = null;

            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                videoTitle = cursor.getString(VideoQuery.VIDEO_TITLE);
            }

            return videoTitle;
        }

        /**
         * Lower-cased with Locale.US so the result does not depend on the device locale, e.g.
         * "Drill_Pack" becomes "drill_pack"; a null or empty key gives null.
         */
        public String getPurchaseKey(int position) {
            String purchaseKey = null;
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                String key = cursor.getString(VideoQuery.PURCHASE_KEY);
                if (!TextUtils.isEmpty(key)) {
                    purchaseKey = key.toLowerCase(Locale.US);
                }
            }
            return purchaseKey;
        }

        public boolean isVideoForPurchase(int position) {
            boolean purchase = false;
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                // Only the value 1 counts as for purchase; 0 or any other value gives false.
                purchase = 1 == cursor.getInt(VideoQuery.IS_FOR_PURCHASE);
            }
            return purchase;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor, boolean showHeader) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.title.setText(cursor.getString(VideoQuery.VIDEO_TITLE));

            // getPurchaseKey moves the cursor to its current position, so the reads below still
            // see this row.
            String purchaseKey = getPurchaseKey(cursor.getPosition());

            // A paid video shows the badge unless an inventory exists and lists its key; with no
            // inventory, every paid video shows it.
            if (1 == cursor.getInt(VideoQuery.IS_FOR_PURCHASE)) {
                // If we have inventory and video is NOT already purchased
                // OR if we don't have inventory
                if ((mInventory != null && !mInventory.getPurchasedSkus().contains(purchaseKey))
                        || mInventory == null) {
                    holder.purchase.setVisibility(View.VISIBLE);
                } else {
                    // We have inventory and video is already purchased
                    holder.purchase.setVisibility(View.GONE);
                }
            } else {
                holder.purchase.setVisibility(View.GONE);
            }

            // Position 0 always gets a header, whatever showHeader says, so the list never starts
            // without its subcategory.
            if (showHeader || cursor.getPosition() == 0) {
                holder.header.setText(cursor.getString(VideoQuery.SUBCATEGORY));
                holder.header.setVisibility(View.VISIBLE);
            }
            else {
                holder.header.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context,
                               Cursor cursor,
                               ViewGroup parent,
                               LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_video, parent, false);

            // The holder caches the three text views so that bindView avoids repeated lookups.
            ViewHolder holder = new ViewHolder();
            holder.header = (TextView) view.findViewById(R.id.item_video_header);
            holder.title = (TextView) view.findViewById(R.id.item_video_title);
            holder.purchase = (TextView) view.findViewById(R.id.item_video_purchase);
            view.setTag(holder);

            return view;
        }

        public static class ViewHolder {
            TextView header;
            TextView title;
            TextView purchase;
        }
    }

    private static final int QUERY_VIDEOS_IN_CATEGORY = 1;

    private VideoAdapter mAdapter;

    private VideoListFragment.Callbacks mCallbacks;

    /**
     * Assigned only in onCreate, so it reflects the purchases known when the fragment was created.
     */
    private InAppPurchaseHelper.UsahInventory mInventory;
    private String mCategoryName;

    public static VideoGridFragment newInstance(String category) {
        VideoGridFragment fragment = new VideoGridFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_CATEGORY_NAME, category);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoGridFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The category name from newInstance is the filter for the query.
        mCategoryName = getArguments().getString(ARGS_CATEGORY_NAME);

        mAdapter = new VideoAdapter(getActivity());
        // onAttach runs before onCreate, so mCallbacks is normally set here; the activity supplies
        // the inventory, which may be null.
        if (mCallbacks != null) {
            mInventory = mCallbacks.onInventoryRequest();
            mAdapter.setInventory(mInventory);
        }

        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);

        // hide filter
        view.findViewById(R.id.filter).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    @Override
    public void reload() {
        // load the videos of this category
        getLoaderManager().restartLoader(QUERY_VIDEOS_IN_CATEGORY, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof VideoListFragment.Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (VideoListFragment.Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        setSelectedItem(position);
    }

    /**
     * Position -1 or a detached fragment does nothing. A paid video whose key is not in the
     * inventory, or any paid video when there is no inventory, goes to the activity's purchase
     * flow with this fragment, and nothing plays. A free or owned video is played from its row's
     * URL and title.
     */
    public void setSelectedItem(int position) {
        if (mCallbacks != null && position != -1) {
            String purchaseKey = mAdapter.getPurchaseKey(position);
            if (mAdapter.isVideoForPurchase(position)) {
                if (mInventory == null ||
                        !mInventory.getPurchasedSkus().contains(purchaseKey)) {

                    mCallbacks.onPurchaseInitiated(purchaseKey, this);
                    return;
                }
            }

            Video video = new Video();
            video.contentUrl = mAdapter.getContentUrl(position);
            video.title = mAdapter.getTitle(position);
            mCallbacks.onVideoSelected(video);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case QUERY_VIDEOS_IN_CATEGORY:
                // The category name is passed as a bound argument for the ? placeholder rather
                // than written into the selection text.
                String[] selectionArgs = new String[] { mCategoryName };
                // Sorted by subcategory so the rows of one subcategory are contiguous and form one
                // section; video_id orders them within it.
                return new CursorLoader(getActivity(),
                        Video.CONTENT_URI,
                        VideoQuery.PROJECTION,
                        "category_name=?",
                        selectionArgs,
                        "subcategory_name, video_id");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case QUERY_VIDEOS_IN_CATEGORY:
                // The adapter switches to the new result and rebinds its rows from it.
                mAdapter.changeCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case QUERY_VIDEOS_IN_CATEGORY:
                // The adapter lets go of the cursor that the loader is about to close.
                mAdapter.changeCursor(null);
                break;
        }
    }
}
