/*
 * Shows a searchable list of videos for one category, grouped under a sticky subcategory header,
 * and hands a tapped video to the host activity either to play or to buy. A CursorLoader builds
 * its query from the category argument and the current search text, and each load swaps its cursor
 * into VideoAdapter, which builds Video objects from rows and draws the buy label or pin star. The
 * host activity must implement Callbacks, which supplies the purchase inventory and receives
 * selections. reload() and updateSearchQuery() both restart the same loader, so a new query or a
 * finished purchase refreshes the rows.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.ui.view.SectionedCursorAdapter;
import com.zentetec.android.zentetec.util.SelectionBuilder;

import java.util.Locale;

public class VideoListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    SectionedCursorAdapter.OnListSectionChangedListener<String>,Reloadable {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARGS_CATEGORY = "category";
    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    private boolean mTwoPane;
    private Callbacks mCallbacks;

    /**
     * Row last checked in two-pane mode, kept so that clearing the selection can uncheck that row.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Read by onCreateLoader on each restart, so changing it only takes effect after the loader is
     * restarted.
     */
    private String mSearchQuery;

    private TextView mStickyHeader;

    private String mCategory;

    /**
     * Fetched once in onCreate from the host; it decides whether a for-sale video counts as
     * already bought.
     */
    private InAppPurchaseHelper.UsahInventory mInventory;

    private VideoAdapter mAdapter;

    public static VideoListFragment newInstance(String category, boolean twoPane) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putBoolean(VideoListFragment.ARGS_TWO_PANE_MODE, twoPane);
        args.putString(VideoListFragment.ARGS_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    public interface Callbacks {

        void onVideoSelected(Video video);

        public InAppPurchaseHelper.UsahInventory onInventoryRequest();

        public void onPurchaseInitiated(String sku,Reloadable reloadable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two-pane mode defaults to false if the argument is missing; a null category means no
        // category filter in onCreateLoader.
        mTwoPane = getArguments().getBoolean(VideoListFragment.ARGS_TWO_PANE_MODE, false);
        mCategory = getArguments().getString(VideoListFragment.ARGS_CATEGORY);

        mAdapter = new VideoAdapter(getActivity());

        // onAttach runs before onCreate and sets mCallbacks, so the inventory is normally
        // available here and is shared with the adapter for drawing the buy label.
        if (mCallbacks != null) {
            mInventory = mCallbacks.onInventoryRequest();
            mAdapter.setInventory(mInventory);
        }

        setListAdapter(mAdapter);

        getActivity().setTitle(R.string.videos_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list, container, false);

        mStickyHeader = (TextView) rootView.findViewById(R.id.plain_list_header);
        mStickyHeader.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter reports scroll-driven section changes back to onListSectionChanged, which
        // updates the sticky header.
        mAdapter.setOnListSectionChangedListener(getListView(), this);

        if (mTwoPane) {
            // In two-pane mode, list items should be given the 'activated' state when touched.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // Starts the first load only once the list view exists, because onLoadFinished feeds the
        // adapter bound to it.
        reload();
    }

    /**
     * Restarting loader 0 discards the old query and rebuilds it from the current category and
     * search text; it is also the Reloadable hook handed to the purchase flow.
     */
    public void reload() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the sticky header for the current scroll position after returning to the screen.
        mAdapter.refreshHeader(getListView());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // Fails fast at attach time, so every later use of mCallbacks can assume the activity
        // implements the interface.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the callbacks makes isAttachedToActivity() false, which stops search updates
        // from touching the loader while detached.
        mCallbacks = null;
    }

    @Override
    public void onListSectionChanged(int firstVisibleItem, String sectionLabel) {
        // Skips empty labels and labels already shown, so scrolling within one section does not
        // reset the same text over and over.
        if (!TextUtils.isEmpty(sectionLabel)
            && !sectionLabel.equals(mStickyHeader.getText())) {
            mStickyHeader.setText(sectionLabel);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        setSelectedItem(position);
    }

    /**
     * Also callable from outside with INVALID_POSITION to clear the highlight; in single-pane mode
     * only the callback part below runs.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            // When setting CHOICE_MODE_SINGLE, ListView will automatically
            // give items the 'activated' state when touched.
            mAdapter.setSelectedItem(position);

            // Clearing unchecks the row remembered in mActivatedPosition, since INVALID_POSITION
            // itself names no row to uncheck.
            if (position == ListView.INVALID_POSITION) {
                getListView().setItemChecked(mActivatedPosition, false);
            } else {
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }

            mActivatedPosition = position;
        }

        // A video is played when it is free or its lowercased purchase key is among the purchased
        // SKUs; otherwise a purchase starts, passing this fragment so the flow can call reload()
        // afterwards.
        if (mCallbacks != null && position != ListView.INVALID_POSITION) {
            Video video = mAdapter.getVideo(position);
            String productSku = video.purchaseKey;

            if (!video.isForPurchase
                || (mInventory != null && mInventory.getPurchasedSkus().contains(productSku))) {
                mCallbacks.onVideoSelected(video);
            } else {
                mCallbacks.onPurchaseInitiated(productSku,this);
            }
        }
    }

    /**
     * The query is always stored; if the fragment is not attached yet, the reload() in
     * onActivityCreated picks it up later.
     */
    public void updateSearchQuery(String searchQuery) {
        mSearchQuery = searchQuery;

        if (isAttachedToActivity()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private boolean isAttachedToActivity() {
        return mCallbacks != null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SelectionBuilder builder = new SelectionBuilder();

        if (mCategory != null) {
            builder.where("category_name=?", mCategory);
        }

        // The query is wrapped in % wildcards for a substring match, e.g. "pass" becomes "%pass%",
        // bound three times to match title, category or keywords.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            String pattern = "%" + mSearchQuery + "%";
            builder.where("video_title LIKE ?"
                + " OR category_name LIKE ?"
                + " OR keywords LIKE ?", pattern, pattern, pattern);
        }

        // Ordering by subcategory_name keeps each subcategory's rows together, and the adapter's
        // section value is that same column; video_id orders the rows within a subcategory.
        return new CursorLoader(getActivity(), Video.CONTENT_JOIN_USER_URI,
            VideoQuery.PROJECTION,
            builder.getSelection(), builder.getSelectionArgs(),
            "subcategory_name, video_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor stops the adapter from reading a cursor the loader is about to
        // release.
        mAdapter.changeCursor(null);
    }

    /**
     * Cursor adapter for the video rows, with the subcategory column as its section key; it also
     * tracks the highlighted row and the inventory used to decide between buy label and pin star.
     */
    public static class VideoAdapter extends SectionedCursorAdapter<String, String> {

        public static class ViewHolder {

            TextView header;
            TextView title;
            TextView subcategory;
            TextView purchase;
            ImageView btnPin;
        }

        private int mSelectedPosition = ListView.INVALID_POSITION;
        private InAppPurchaseHelper.UsahInventory mInventory;

        public VideoAdapter(Context context) {
            super(context, false);
        }

        /**
         * Redraws all rows because purchased status changes which rows show the buy label.
         */
        public void setInventory(InAppPurchaseHelper.UsahInventory inventory) {
            mInventory = inventory;
            notifyDataSetChanged();
        }

        @Override
        public String getSectionContent(Context context, Cursor cursor, String sectionLabel) {
            return sectionLabel;
        }

        @Override
        public String getSectionComparisonValue(Cursor cursor) {
            return cursor.getString(VideoQuery.SUBCATEGORY);
        }

        /**
         * Returns null when there is no cursor or the position is outside it. Reads by the
         * VideoQuery indices, so they must match PROJECTION's column order.
         */
        public Video getVideo(int position) {
            Cursor cursor = getCursor();

            if (cursor != null && cursor.moveToPosition(position)) {
                Video video = new Video();
                video.videoId = cursor.getLong(VideoQuery.VIDEO_ID);
                video.title = cursor.getString(VideoQuery.VIDEO_TITLE);
                video.subcategory = cursor.getString(VideoQuery.SUBCATEGORY);
                video.contentUrl = cursor.getString(VideoQuery.CONTENT_URL);
                video.purchaseKey = cursor.getString(VideoQuery.PURCHASE_KEY);
                // Lowercased with a fixed locale so the key always has one case form when looked
                // up among purchased SKUs or sent to the purchase flow.
                if(!TextUtils.isEmpty(video.purchaseKey)){
                    video.purchaseKey = video.purchaseKey.toLowerCase(Locale.US);
                }
                // Only 1 marks a video as for sale; any other value means free. pinned is true
                // only for the pinned status.
                video.isForPurchase = 1 == cursor.getInt(VideoQuery.IS_FOR_PURCHASE);
                video.pinStatus = cursor.getInt(VideoQuery.PIN_STATUS);
                video.pinned = UserPinnedContent.PIN_STATUS_PINNED == video.pinStatus;
                return video;
            }

            return null;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor, boolean hasSection) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Rebuilds the Video from the row the adapter already positioned the cursor on.
            final Video video = getVideo(cursor.getPosition());

            holder.title.setText(video.title);
            // The subcategory line shows only when isHeadersEnabled() is false.
            if (isHeadersEnabled()) {
                holder.subcategory.setVisibility(View.GONE);
            } else {
                holder.subcategory.setVisibility(View.VISIBLE);
                holder.subcategory.setText(video.subcategory);
            }

            String productSku = video.purchaseKey;
            // Free or already bought videos hide the buy label and get the pin star; others show
            // the buy label and hide the star.
            if (!video.isForPurchase
                || (mInventory != null && mInventory.getPurchasedSkus().contains(productSku))) {
                holder.purchase.setVisibility(View.GONE);
                // Pending hides the star but keeps its space (INVISIBLE, not GONE). Pinned shows
                // a filled star. Any other value shows an outline star.
                final int pinStatus = cursor.getInt(VideoQuery.PIN_STATUS);
                switch (pinStatus) {

                    case UserPinnedContent.PIN_STATUS_PENDING:
                        holder.btnPin.setVisibility(View.INVISIBLE);
                        break;
                    case UserPinnedContent.PIN_STATUS_PINNED:
                        holder.btnPin.setVisibility(View.VISIBLE);
                        holder.btnPin.setImageResource(R.drawable.icon_star_fill);
                        break;

                    default:
                        holder.btnPin.setVisibility(View.VISIBLE);
                        holder.btnPin.setImageResource(R.drawable.icon_star);
                }

                // The video id travels on the button's tag because the row view, and with it the
                // button, is reused for other rows.
                holder.btnPin.setTag(video.videoId);
                holder.btnPin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Long videoId = (Long) v.getTag();
                        ContentPinner pinner = new ContentPinner(v.getContext(), UserPinnedContent.PIN_CONTENT_TYPE_VIDEO, videoId);
                        // Pinned content is marked unpinned and the unpin is sent; anything else
                        // is first marked pending, which hides the star on the next bind, then the
                        // pin is sent.
                        if(pinner.isPinned()){
                            pinner.markPinUnpinned();
                            pinner.submitUnpinToService();
                        }else{
                            pinner.markPinPending();
                            pinner.submitPinToService();
                        }

                    }
                });
            } else {
                holder.purchase.setVisibility(View.VISIBLE);
                holder.btnPin.setVisibility(View.GONE);
            }

            // Both colours are set every time because a reused row may still carry the white
            // colour of a previously selected row.
            if (cursor.getPosition() == mSelectedPosition) {
                holder.title.setTextColor(Color.WHITE);
            } else {
                holder.title.setTextColor(Color.BLACK);
            }

            // The header shows only on rows the adapter flags as starting a section, labelled with
            // that row's subcategory.
            if (hasSection) {
                holder.header.setText(video.subcategory);
                holder.header.setVisibility(View.VISIBLE);
            } else {
                holder.header.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_video, parent, false);

            // The holder caches the child views once per inflated row so bindView skips the view
            // lookups.
            ViewHolder holder = new ViewHolder();
            holder.header = (TextView) view.findViewById(R.id.item_video_header);
            holder.title = (TextView) view.findViewById(R.id.item_video_title);
            holder.subcategory = (TextView) view.findViewById(R.id.item_video_subcategory);
            holder.purchase = (TextView) view.findViewById(R.id.item_video_purchase);
            holder.btnPin = (ImageView) view.findViewById(R.id.item_video_pin);
            view.setTag(holder);

            return view;
        }

        /**
         * Ignores repeats so an unchanged selection does not redraw every row.
         */
        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }

            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Array-backed adapter for category names grouped by their section field, each section header
     * tinted with its category's colour.
     */
    public static class CategoryAdapter extends SectionBaseAdapter<String, String> {

        public static class Category {
            public String section;
            public String name;
            public int sectionColor;
        }

        private int mSelectedPosition = ListView.INVALID_POSITION;
        /**
         * Starts as an empty array so getCount() returns 0 before setCategories is called.
         */
        private Category[] mCategories = new Category[0];

        public CategoryAdapter(Context context) {
            super(context);
        }

        public void setCategories(Category[] categories) {
            mCategories = categories;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCategories.length;
        }

        @Override
        public Object getItem(int i) {
            return mCategories[i];
        }

        @Override
        public String getItemString(int i) {
            return mCategories[i].name;
        }

        @Override
        public long getItemId(int i) {
            // Item ids are simply array indexes, so they change if the array is replaced in a
            // different order.
            return i;
        }

        @Override
        public String getSectionComparisonValue(int i) {
            return mCategories[i].section;
        }

        @Override
        public String getSectionContent(Context context, int i, String sectionLabel) {
            return mCategories[i].section;
        }

        @Override
        public View newHeader(Context context, int position, ViewGroup parent,
                              LayoutInflater inflater) {
            return inflater.inflate(R.layout.item_header, parent, false);
        }

        @Override
        public void bindHeader(View view, Context context, int position, String sectionLabel) {
            TextView headerText;
            if (view instanceof TextView) {
                headerText = (TextView) view;
            } else {
                headerText = (TextView) view.findViewById(R.id.header_title);
            }

            // Leaves the header untouched when the label is empty or already shown, so colour and
            // text are applied only on a change of section.
            if (TextUtils.isEmpty(sectionLabel)
                || sectionLabel.equals(headerText.getText())) {
                return;
            }

            Category category = mCategories[position];
            int categoryColor = category.sectionColor;
            headerText.setText(sectionLabel.toUpperCase(Locale.US));

            // A header that is itself a TextView gets a coloured background; a composite header
            // keeps its background and colours the title text and border view instead.
            if (view instanceof TextView) {
                headerText.setBackgroundColor(categoryColor);
            } else {
                headerText.setTextColor(categoryColor);
                view.findViewById(R.id.header_border).setBackgroundColor(categoryColor);
            }
        }

        @Override
        public void bindView(View view, Context context, int position, boolean showHeader) {
            TextView nameText = (TextView) view;
            nameText.setText(mCategories[position].name);

            if (position == mSelectedPosition) {
                // The selected row gets a fixed grey background; others are reset to transparent,
                // as recycled views may keep the grey.
                view.setBackgroundColor(Color.parseColor("#CCCCCC"));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent,
                            LayoutInflater inflater) {
            return inflater.inflate(android.R.layout.simple_list_item_1, null, false);
        }

        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }

            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    interface VideoQuery {

        /**
         * Column indexes into PROJECTION below; index 0 is "_id", which these constants do not
         * read.
         */
        int VIDEO_ID = 1;
        int VIDEO_TITLE = 2;
        int CONTENT_URL = 3;
        int SUBCATEGORY = 4;
        int IS_FOR_PURCHASE = 5;
        int PURCHASE_KEY = 6;

        String[] PROJECTION = {
            "_id",
            "video_id",
            "video_title",
            "content_url",
            "subcategory_name",
            "is_for_purchase",
            "pricing_key",
            "pin_status"
        };
        /**
         * Matches "pin_status", the eighth entry of PROJECTION.
         */
        int PIN_STATUS = 7;
    }

}
