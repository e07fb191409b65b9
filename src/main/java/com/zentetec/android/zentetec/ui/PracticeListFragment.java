/*
 * Shows the practices of one category, or of every category when the category id is 0, as a list
 * filled by a CursorLoader and optionally narrowed by a search query. PracticeAdapter turns each
 * cursor row into a Practice and handles the per-row menu and pin star. A delete request from a
 * row first goes through a confirm dialog. The chosen practice, new practice titles and confirmed
 * deletions are all passed up to the host activity's Callbacks. In two-pane mode the list keeps
 * one checked row and reselects it after each load. Editable mode adds an add-practice menu action
 * and the empty-list text, and keeps two-pane mode off.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.model.MediaCategory;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.util.SelectionBuilder;

import org.parceler.Parcels;

public class PracticeListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
            TextInputDialogFragment.Callbacks, AlertDialogFragment.Callbacks {
    
    /**
     * Created in onCreate and installed as the list adapter there, so it exists before the first
     * load delivers a cursor.
     */
    private PracticeAdapter mAdapter;
    /**
     * Read once from the arguments. It controls the options menu, the empty text and whether
     * two-pane mode may be enabled.
     */
    private boolean mIsEditable;
    /**
     * Only true when the fragment is not editable and the arguments ask for two-pane mode. It
     * enables single choice and automatic reselection.
     */
    private boolean mTwoPane;
    /**
     * Set in onAttach and cleared in onDetach. isAttachedToActivity uses its nullness as the
     * attached flag.
     */
    private Callbacks mCallbacks;
    /**
     * Last row checked in two-pane mode. It starts as INVALID_POSITION, and onLoadFinished turns
     * that into 0 so the first row gets selected.
     */
    private int mActivatedPosition = AdapterView.INVALID_POSITION;
    private TextView mEmpty;
    /**
     * Rebuilt from the argument id and title only. Fields that newInstance does not store are left
     * at their defaults.
     */
    private MediaCategory mCategory;
    private String mSearchQuery;
    /**
     * Practice waiting for delete confirmation. It is saved in the instance state so a recreated
     * fragment can still act on the dialog's answer.
     */
    private Practice mSelectedPractice;

    public static final String ARGS_CATEGORY_ID = "category_id";
    public static final String ARGS_CATEGORY_TITLE = "category_title";
    public static final String ARGS_IS_EDITABLE = "is_editable";
    public static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    private static final String DIALOG_ADD_PRACTICE = "add_practice";
    private static final String DIALOG_CONFIRM_DELETE_PRACTICE = "confirm_delete_practice";
    private static final String STATE_SELECTED_PRACTICE = "selected_practice";

    public static interface Callbacks {
        public void onPracticeSelected(Practice practice);
        public void onAddPractice(String title, MediaCategory category);
        public void onDeletePractice(Practice practice);
    }

    public PracticeListFragment() {
    }
    
    /**
     * category must be non-null; only its id and title travel in the arguments.
     */
    public static PracticeListFragment newInstance(MediaCategory category, boolean isEditable, 
            boolean twoPane) {
        PracticeListFragment fragment = new PracticeListFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_CATEGORY_TITLE, category.categoryTitle);
        args.putLong(ARGS_CATEGORY_ID, category.categoryId);
        args.putBoolean(ARGS_IS_EDITABLE, isEditable);
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mCategory = new MediaCategory();
        mCategory.categoryId = args.getLong(ARGS_CATEGORY_ID);
        mCategory.categoryTitle = args.getString(ARGS_CATEGORY_TITLE);
        // The default false means a fragment created without this argument is read-only.
        mIsEditable = args.getBoolean(ARGS_IS_EDITABLE, false);
        if (savedInstanceState != null) {
            mSelectedPractice = Parcels.unwrap(savedInstanceState.getParcelable(STATE_SELECTED_PRACTICE));
        }
        // Editable lists never use two-pane mode, so the ARGS_TWO_PANE_MODE argument is ignored
        // when mIsEditable is true.
        if (!mIsEditable) {
            mTwoPane = args.getBoolean(ARGS_TWO_PANE_MODE, false);
        }
        // category id 0 lists practices of all categories
        boolean showCategory = (mCategory.categoryId == 0L);
        mAdapter = new PracticeAdapter(getContext(), showCategory);
        // Row deletes are routed through the confirm dialog rather than reaching the activity
        // directly.
        mAdapter.setCallbacks(new PracticeAdapter.Callbacks() {
            @Override
            public void onDeletePractice(Practice practice) {
                showDeleteConfirmation(practice);
            }
        });
        setListAdapter(mAdapter);
        getActivity().setTitle(R.string.practices_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // R.layout.list must hold a TextView with id android.R.id.empty, since the result is cast
        // without a check.
        View view = inflater.inflate(R.layout.list, container, false);
        mEmpty = (TextView) view.findViewById(android.R.id.empty);
        mEmpty.setText(R.string.coach_practice_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The add action only exists for editable lists.
        setHasOptionsMenu(mIsEditable);
        if (mTwoPane) {
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
        // restartLoader, not initLoader, so the query is always rebuilt with the current category
        // and mSearchQuery instead of reusing an earlier loader.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SELECTED_PRACTICE, Parcels.wrap(mSelectedPractice));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.coach_practice_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_add == item.getItemId()) {
            TextInputDialogFragment.newInstance(getString(R.string.dialog_add_practice_title),
                    getString(R.string.dialog_add_practice_hint), null)
                    .show(getChildFragmentManager(), DIALOG_ADD_PRACTICE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextInputDialogFinished(TextInputDialogFragment dlg, String content) {
        // The typed title and the current category go to the activity, which does the actual
        // insert.
        mCallbacks.onAddPractice(content, mCategory);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            // A host that does not implement Callbacks fails at attach time rather than later on
            // the first click.
            throw new IllegalStateException("Activity must implement " +
                    "fragment's callbacks.");
        }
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
     * Example in two-pane mode: setSelectedItem(2) checks row 2, scrolls to it and reports that
     * row's practice. setSelectedItem(INVALID_POSITION) unchecks the previously activated row and
     * reports nothing. In single-pane mode only the report happens.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            mAdapter.setSelectedItem(position);
            // Clearing must use the old mActivatedPosition, because position is INVALID_POSITION
            // here.
            if (position == AdapterView.INVALID_POSITION) {
                getListView().setItemChecked(mActivatedPosition, false);
            } else {
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }
            mActivatedPosition = position;
        }
        if (null != mCallbacks && position != AdapterView.INVALID_POSITION) {
            mCallbacks.onPracticeSelected(mAdapter.getPractice(position));
        }
    }

    /**
     * When called before attach, the query is only stored. The restart in onActivityCreated then
     * picks it up.
     */
    public void updateSearchQuery(String q) {
        mSearchQuery = q;
        if (isAttachedToActivity()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private boolean isAttachedToActivity() {
        return null != mCallbacks;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SelectionBuilder builder = new SelectionBuilder();

        // An id of 0 adds no category clause, which is what lists every category.
        if (mCategory.categoryId > 0) {
            builder.where("category_id=?", Long.toString(mCategory.categoryId));
        }

        if (!TextUtils.isEmpty(mSearchQuery)) {
            // Example: a query of "run" becomes "%run%", bound three times, so it matches a title,
            // category name or keywords containing "run" anywhere.
            String pattern = "%" + mSearchQuery + "%";
            builder.where("practice_title LIKE ? OR category_name LIKE ? OR keywords LIKE ?",
                    pattern, pattern, pattern);
        }

        // Rows are sorted by practice_id. Columns come back in PracticeQuery.PROJECTION order,
        // which the adapter's index constants rely on.
        return new CursorLoader(getActivity(), Practice.CONTENT_JOIN_USER_URI,
            PracticeQuery.PROJECTION, builder.getSelection(), builder.getSelectionArgs(),
                "practice_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor also closes the previous cursor.
        mAdapter.changeCursor(data);

        if (mTwoPane) {
            // The reselection is posted to run after this callback returns, when the list has
            // taken up the new cursor.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is selected once the list's view is gone. Otherwise this reselects
                    // the last row, or the first one. With an empty cursor, getPractice returns
                    // null and onPracticeSelected receives null.
                    if (getView() == null) return;
                    if (mActivatedPosition < 0) mActivatedPosition = 0;
                    setSelectedItem(mActivatedPosition);
                }
            });
        }

        if (mIsEditable) {
            // A read-only list never shows the empty text, even with zero rows.
            mEmpty.setVisibility((data.getCount() == 0 ? View.VISIBLE : View.GONE));
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is dropping its cursor, so the adapter must stop using it.
        mAdapter.changeCursor(null);
    }

    private void showDeleteConfirmation(Practice practice) {
        // Kept, also across a recreation, because the confirm dialog reports only which button
        // was pressed. onPositiveButtonPressed deletes this practice.
        mSelectedPractice = practice;
        new AlertDialogFragment.Builder()
                .setTitle(getString(R.string.dialog_confirm_delete_title))
                .setMessage(getString(R.string.dialog_confirm_delete_msg, practice.title))
                .setPositiveButton(getString(R.string.dialog_confirm_delete_btn_delete))
                .setNegativeButton(getString(R.string.dialog_confirm_delete_btn_cancel))
                .show(getChildFragmentManager(), DIALOG_CONFIRM_DELETE_PRACTICE);
    }

    @Override
    public void onPositiveButtonPressed(AlertDialogFragment dlg) {
        // Uses the practice stored by showDeleteConfirmation or restored in onCreate.
        mCallbacks.onDeletePractice(mSelectedPractice);
    }

    @Override
    public void onNegativeButtonPressed(AlertDialogFragment dlg) {
    }

    /**
     * Each bound row is rebuilt into a Practice through getPractice, so rows never hold cursor
     * state. Its Callbacks receive the practice picked from a row's popup menu.
     */
    public static class PracticeAdapter extends CursorAdapter implements PopupMenu.OnMenuItemClickListener {

        public interface Callbacks {
            public void onDeletePractice(Practice practice);
        }
        private Callbacks mCallbacks;
        private LayoutInflater mInflater;
        private boolean mShowCategories;
        /**
         * Practice whose popup menu is open, taken from the menu button's tag in showPopup.
         */
        private Practice mSelectedPractice;
        /**
         * Stored by setSelectedItem; a change triggers a rebind of the visible rows.
         */
        private int mSelectedPosition = AdapterView.INVALID_POSITION;

        public static class ViewHolder {
            TextView   title;
            TextView   category;
            ImageView  btnMenu;
            ProgressBar progress;
            ImageView btnPin;
        }

        public PracticeAdapter(Context context, boolean showCategories) {
            // autoRequery is false and there is no cursor yet. Data only arrives through
            // changeCursor from the fragment.
            super(context, null, false);
            mInflater = LayoutInflater.from(context);
            mShowCategories = showCategories;
        }

        public void setCallbacks(Callbacks callbacks) {
            mCallbacks = callbacks;
        }

        /**
         * Returns null when there is no cursor or moveToPosition fails. Example: position 5 of a
         * 3-row cursor, or INVALID_POSITION, gives null. This moves the shared cursor, so any
         * caller working through rows must not depend on the cursor's old position.
         */
        public Practice getPractice(int position) {
            Cursor cursor = getCursor();
            if (cursor == null || !cursor.moveToPosition(position)) return null;
            Practice pr = new Practice();
            pr.practiceId = cursor.getLong(PracticeQuery.PRACTICE_ID);
            pr.coachId = cursor.getLong(PracticeQuery.COACH_ID);
            pr.contentUrl = cursor.getString(PracticeQuery.CONTENT_URL);
            pr.shareUrl = cursor.getString(PracticeQuery.SHARE_URL);
            pr.title = cursor.getString(PracticeQuery.PRACTICE_TITLE);
            pr.pinStatus = cursor.getInt(PracticeQuery.PIN_STATUS);
            // Only the pinned status counts as pinned, matching the switch in bindView.
            pr.pinned = (UserPinnedContent.PIN_STATUS_PINNED == pr.pinStatus);
            pr.totalPages = cursor.getInt(PracticeQuery.TOTAL_PAGES);
            pr.category = cursor.getString(PracticeQuery.CATEGORY);
            pr.categoryId = cursor.getLong(PracticeQuery.CATEGORY_ID);
            return pr;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Moving the cursor to its own current position leaves it where the adapter expects
            // it.
            Practice pr = getPractice(cursor.getPosition());
            holder.title.setText(pr.title);
            if (mShowCategories) {
                holder.category.setVisibility(View.VISIBLE);
                holder.category.setText(pr.category);
            } else {
                holder.category.setVisibility(View.GONE);
            }
            // The menu appears only when a delete handler is set and the row has a coach id above
            // 0. Otherwise it is hidden, including on recycled views.
            if (null != mCallbacks && pr.coachId > 0) {
                holder.btnMenu.setVisibility(View.VISIBLE);
                // The row's practice travels in the tag, so showPopup knows which row was tapped.
                holder.btnMenu.setTag(pr);
                holder.btnMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopup(view);
                    }
                });
            } else {
                holder.btnMenu.setVisibility(View.GONE);
            }
            switch (pr.pinStatus) {
                case UserPinnedContent.PIN_STATUS_PENDING:
                    holder.progress.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the star's space, so the progress bar
                    // replaces it without shifting the row.
                    holder.btnPin.setVisibility(View.INVISIBLE);
                    break;

                case UserPinnedContent.PIN_STATUS_PINNED:
                    holder.progress.setVisibility(View.GONE);
                    holder.btnPin.setVisibility(View.VISIBLE);
                    holder.btnPin.setImageResource(R.drawable.icon_star_fill);
                    break;

                // Any status other than pending or pinned shows the empty star.
                default:
                    holder.progress.setVisibility(View.GONE);
                    holder.btnPin.setVisibility(View.VISIBLE);
                    holder.btnPin.setImageResource(R.drawable.icon_star);
                    break;
            }
            // The click handler reads the id back from the tag, so a recycled view always acts on
            // the row it currently shows.
            holder.btnPin.setTag(pr.practiceId);
            holder.btnPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long practiceId = (long)v.getTag();
                    ContentPinner pinner = new ContentPinner(v.getContext(),
                            UserPinnedContent.PIN_CONTENT_TYPE_PRACTICE, practiceId);
                    // The pin state is read back from storage at click time, not from the bound
                    // status. Pinned content is marked unpinned; anything else goes pending until
                    // the service answers.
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

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Each new row carries a ViewHolder in its tag, and bindView casts the tag back to
            // ViewHolder.
            View root = mInflater.inflate(R.layout.item_practice, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) root.findViewById(R.id.item_practice_title);
            holder.category = (TextView) root.findViewById(R.id.item_practice_category);
            holder.btnPin = (ImageView) root.findViewById(R.id.item_practice_pin);
            holder.btnMenu = (ImageView) root.findViewById(R.id.item_practice_btn_more);
            holder.progress = (ProgressBar) root.findViewById(R.id.item_practice_progress);
            root.setTag(holder);
            return root;
        }

        public void setSelectedItem(int position) {
            // Selecting the same position again skips the rebind.
            if (mSelectedPosition == position) return;
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        public void showPopup(View targetView) {
            mSelectedPractice = (Practice) targetView.getTag();
            PopupMenu popupMenu = new PopupMenu(targetView.getContext(), targetView);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.inflate(R.menu.coach_practice_item);
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (null != mCallbacks) {
                mCallbacks.onDeletePractice(mSelectedPractice);
            }
            return true;
        }
    }

    /**
     * The indices below must match the PROJECTION order. Column 0 is "_id", which CursorAdapter
     * requires and which has no constant here.
     */
    interface PracticeQuery {
        String[] PROJECTION = {
                "_id",
                "practice_id",
                "coach_id",
                "practice_title",
                "share_url",
                "content_url",
                "total_pages",
                "category_name",
                "category_id",
                "pin_status"
        };

        int PRACTICE_ID = 1;
        int COACH_ID = 2;
        int PRACTICE_TITLE = 3;
        int SHARE_URL = 4;
        int CONTENT_URL = 5;
        int TOTAL_PAGES = 6;
        int CATEGORY = 7;
        int CATEGORY_ID = 8;
        int PIN_STATUS = 9;
    }

}
