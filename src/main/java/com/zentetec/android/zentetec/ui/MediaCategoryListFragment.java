package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.MediaCategory;
import com.zentetec.android.zentetec.model.MediaDescription;
import com.zentetec.android.zentetec.util.SelectionBuilder;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * A MediaCategoryListFragment represents a list of Media Categories described by
 * a {@link MediaDescription} object.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class MediaCategoryListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextInputDialogFragment.Callbacks, AlertDialogFragment.Callbacks, AdapterView.OnItemClickListener {
    public static final String ARG_MEDIA_DESCRIPTION = "media_description";

    private Callbacks mCallbacks;

    private TextView mEmpty;
    private MediaCategoryAdapter mAdapter;
    private ParallaxListView mList;

    private static final String DIALOG_ADD_CATEGORY = "add_category";
    private static final String DIALOG_CONFIRM_DELETE_CATEGORY = "confirm_delete_category";
    private static final String STATE_SELECTED_CATEGORY_ID = "selected_category_id";
    private static final String STATE_SELECTED_CATEGORY_TITLE = "selected_category_title";

    private MediaCategory mSelectedCategory;

    private MediaDescription mDescription;

    /**
     * Default Constructor. Create an instance via
     * {@link MediaCategoryListFragment#newInstance(MediaDescription)} to supply
     * the media description.
     */
    public MediaCategoryListFragment() {
    }

    /**
     * The description is wrapped with Parcels and stored in the arguments so the fragment can
     * rebuild it after recreation. The only reader is getMediaDescription().
     */
    public static MediaCategoryListFragment newInstance(MediaDescription mediaDescription) {
        MediaCategoryListFragment fragment = new MediaCategoryListFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_MEDIA_DESCRIPTION, Parcels.wrap(mediaDescription));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDescription = getMediaDescription();
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_CATEGORY_ID)) {
            mSelectedCategory = new MediaCategory();
            mSelectedCategory.categoryId = savedInstanceState.getLong(STATE_SELECTED_CATEGORY_ID);
            mSelectedCategory.categoryTitle = savedInstanceState.getString(STATE_SELECTED_CATEGORY_TITLE);
        }
        // The adapter is built here, before any view exists, and onCreateView attaches it to the
        // list. When the description is editable, each row gets a popup menu.
        mAdapter = new MediaCategoryAdapter(this, mDescription.editable);
    }

    protected MediaDescription getMediaDescription() {
        // getArguments() is null unless the fragment came from newInstance(), so using only the
        // default constructor fails here.
        return (MediaDescription) Parcels.unwrap(getArguments().getParcelable(ARG_MEDIA_DESCRIPTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_categories, container, false);
        mList = (ParallaxListView) v.findViewById(android.R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        if (shouldHaveHeader()) {
            View header = inflater.inflate(R.layout.header_photo_gallery, mList, false);
            TextView title = (TextView) header.findViewById(R.id.header_photo_gallery_title);
            title.setText(mDescription.title);
            // The header takes list position 0, so every row after it is shifted by one.
            // onItemClick undoes this shift.
            mList.addParallaxedHeaderView(header, null, false);
            mList.setFooterDividersEnabled(false);
        }

        if (mDescription.sponsorPlacement != null) {
            // Add sponsor footer if it's defined on the description
            ViewGroup footer = (ViewGroup) v.findViewById(R.id.media_categories_footer);
            footer.addView(new SponsorProvider().createView(getActivity(), mDescription.sponsorPlacement));
        }

        mEmpty = (TextView) v.findViewById(android.R.id.empty);
        return v;
    }

    private boolean shouldHaveHeader() {
        return mDescription.headerPhotoImageResourceIds != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The add action in the options menu only exists for editable descriptions.
        setHasOptionsMenu(mDescription.editable);
        if (!TextUtils.isEmpty(mDescription.activityTitle)) {
            getActivity().setTitle(mDescription.activityTitle);
        }
        // The single loader uses id 0. Restarting it throws away any earlier query, so the list is
        // requeried whenever the activity is created.
        getLoaderManager().restartLoader(0, null, this);
        if (shouldHaveHeader()) {
            // add the media photo fragment
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.navigation_photo_container,
                            PhotoGalleryFragment.newInstance(mDescription.headerPhotoImageResourceIds))
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDescription.analyticsScreen != null) {
            USAHMobileCoachApplication application = (USAHMobileCoachApplication) getActivity().getApplication();
            application.getAnalytics().trackPage(getActivity(), mDescription.analyticsScreen, mDescription.analyticsScreen, null);
        }

        if (mDescription.sponsorPlacement != null) {
            // if a sponsor placement was configured for this screen, report its impressions
            new SponsorProvider().reportSponsorImpressions(getActivity(), mDescription.sponsorPlacement);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedCategory != null) {
            outState.putLong(STATE_SELECTED_CATEGORY_ID, mSelectedCategory.categoryId);
            outState.putString(STATE_SELECTED_CATEGORY_TITLE, mSelectedCategory.categoryTitle);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.coach_practice_group_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_add == item.getItemId()) {
            // Create and show the text input dialog.
            TextInputDialogFragment.newInstance(mDescription.addTitle, mDescription.addHint, null)
                    .show(getChildFragmentManager(), DIALOG_ADD_CATEGORY);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextInputDialogFinished(TextInputDialogFragment dialog, String input) {
        // The fragment does not insert the new category itself. It passes the typed name and the
        // description to the activity.
        mCallbacks.onAddMediaCategory(input, mDescription);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // The host activity is checked here instead of the passed context. A host without
        // Callbacks fails at attach time rather than later on a click.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (shouldHaveHeader()) {
            // the header view occupies the first item, so we must adjust the position
            position -= 1;
        }
        // With a header, a click on the header itself becomes position -1. getCategory then cannot
        // move to that row and returns a MediaCategory with no title or id.
        MediaCategory category = mAdapter.getCategory(position);

        if (mCallbacks != null) {
            mCallbacks.onMediaCategorySelected(category, mDescription);
        }
    }

    private void onCategoryDeleteButtonPressed(MediaCategory category) {
        // The dialog callbacks only receive the dialog, so the category is stored here, and kept
        // across a recreation, until the user confirms.
        mSelectedCategory = category;

        // Show warning dialog
        new AlertDialogFragment.Builder()
                .setTitle(getString(R.string.dialog_confirm_delete_title))
                .setMessage(getString(R.string.dialog_confirm_delete_msg, category.categoryTitle))
                .setPositiveButton(getString(R.string.dialog_confirm_delete_btn_delete))
                .setNegativeButton(getString(R.string.dialog_confirm_delete_btn_cancel))
                .show(getChildFragmentManager(), DIALOG_CONFIRM_DELETE_CATEGORY);
    }

    @Override
    public void onPositiveButtonPressed(AlertDialogFragment dialog) {
        // This deletes the category stored by the last delete request. A newer request replaces
        // it.
        mCallbacks.onDeleteMediaCategory(mSelectedCategory, mDescription);
    }

    @Override
    public void onNegativeButtonPressed(AlertDialogFragment dialog) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // get the data to back the category list
        SelectionBuilder builder = new SelectionBuilder();
        // Both clauses are added to the same builder, so a row must match the section and the
        // extra selection.
        if (mDescription.sectionColumn != null) {
            builder.where(mDescription.sectionColumn + "=?", mDescription.section);
        }
        if (mDescription.selection != null) {
            builder.where(mDescription.selection, mDescription.selectionArgs);
        }

        // Column order is part of the contract with getCategory(). Index 0 is _id, which
        // CursorAdapter requires. Index 1 is the title and index 2 is the optional category id.
        List<String> projection = new ArrayList<>();
        projection.add(BaseColumns._ID);
        projection.add(mDescription.categoryTitleColumn);
        // When no id column is configured, the cursor has only two columns. getCategory() then
        // leaves categoryId unset.
        if (!TextUtils.isEmpty(mDescription.categoryIdColumn)) {
            projection.add(mDescription.categoryIdColumn);
        }

        return new CursorLoader(getActivity(), mDescription.contentUri,
                projection.toArray(new String[projection.size()]),
                builder.getSelection(), builder.getSelectionArgs(), mDescription.sortField);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);

        // The empty view is only managed when empty text is configured. Otherwise it keeps
        // whatever state the layout gives it.
        if (!TextUtils.isEmpty(mDescription.empty)) {
            boolean empty = cursor.getCount() == 0;
            mEmpty.setText(mDescription.empty);
            mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops the old cursor so it never binds rows from one the loader has
        // released.
        mAdapter.changeCursor(null);
    }

    /**
     * A cursor-backed adapter of category rows. When showPopupMenu is true, each row shows a
     * "more" button that opens a popup leading to delete.
     */
    public static class MediaCategoryAdapter extends CursorAdapter implements PopupMenu.OnMenuItemClickListener {
        private MediaCategoryListFragment mFragment;
        private LayoutInflater mInflater;
        private boolean mShowMenu;
        private MediaCategory mSelectedCategory;

        public MediaCategoryAdapter(MediaCategoryListFragment fragment, boolean showPopupMenu) {
            // The adapter starts without a cursor and with auto-requery off. Cursors come only
            // from the fragment's loader through changeCursor().
            super(fragment.getContext(), null, false);
            mFragment = fragment;
            mInflater = LayoutInflater.from(fragment.getContext());
            mShowMenu = showPopupMenu;
        }

        /**
         * Each call builds a new MediaCategory from the row at position. If there is no cursor or
         * the position is out of range, the result is an empty category rather than null.
         */
        public MediaCategory getCategory(int position) {
            MediaCategory category = new MediaCategory();
            Cursor c = getCursor();
            if (c != null) {
                if (c.moveToPosition(position)) {
                    category.categoryTitle = c.getString(1);

                    // if the query has > 2 columns, we expect the category ID to be there as well.
                    if (c.getColumnCount() > 2) {
                        category.categoryId = c.getLong(2);
                    }
                }
            }
            return category;
        }

        @Override
        public void bindView(View view, Context cntxt, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // The cursor is already on this row, so getCategory() moves to the same position and
            // reads it.
            MediaCategory category = getCategory(cursor.getPosition());
            holder.title.setText(category.categoryTitle);

            if (mShowMenu) {
                // The button carries its row's category so showPopup() knows which category it
                // belongs to.
                holder.btnMore.setTag(category);
                holder.btnMore.setVisibility(View.VISIBLE);
                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v);
                    }
                });
            } else {
                holder.btnMore.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context cntxt, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_media_category, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_media_category_title);
            holder.btnMore = view.findViewById(R.id.item_media_category_btn_more);

            view.setTag(holder);
            return view;
        }

        public void showPopup(View v) {
            // Only the category of the most recently opened popup is kept. onMenuItemClick acts on
            // that one.
            mSelectedCategory = (MediaCategory) v.getTag();
            PopupMenu popup = new PopupMenu(mFragment.getContext(), v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.coach_practice_group_item);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Any item in this popup leads to the delete confirmation. The chosen item is not
            // checked.
            mFragment.onCategoryDeleteButtonPressed(mSelectedCategory);
            return true;
        }

        /**
         * Held in the row's tag so bindView does not have to look up child views again.
         */
        public static class ViewHolder {
            TextView title;
            View btnMore;
        }
    }

    /**
     * Implemented by the host activity. onAttach enforces this.
     */
    public interface Callbacks {
        void onMediaCategorySelected(MediaCategory category, MediaDescription description);

        void onAddMediaCategory(String name, MediaDescription description);

        void onDeleteMediaCategory(MediaCategory category, MediaDescription mDescription);
    }
}
