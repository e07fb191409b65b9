/*
 * Keeps one player's appearance list in step with the content provider and opens an appearance's
 * detail on tap or after it is created. onActivityCreated sends a fetch_appearances intent to
 * ZenteTecService, and onResume restarts loader 0, whose cursor is handed to ATAppearanceAdapter.
 * New appearances are submitted through the shared ServiceManager under SERVICE_CLIENT_TAG, and
 * progress, success and failure are handled in onServiceResult. Deletion starts from a row's popup
 * menu, passes through OnDeleteAppearanceListener to deleteAppearance, and goes to the service as
 * a plain intent. onCreate reads the Player and two-pane flag from the arguments that newInstance
 * sets, so both must be present before the view is built.
 */
package com.zentetec.android.zentetec.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.service.ServiceManager;
import com.zentetec.android.zentetec.service.ServiceTask;
import com.zentetec.android.zentetec.service.ZenteTecService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Lists one player's appearances, newest first, and creates or deletes them through
 * ZenteTecService. In two-pane mode the tapped row stays checked while its detail is shown.
 */
public class ATAppearanceListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ATAppearanceConfigDialogFragment.Callbacks,
        ServiceManager.ServiceResultListener {
    /**
     * Tag for the network error dialog added to the child fragment manager on a no-connection
     * failure.
     */
    private static final String DIALOG_NETWORK_ERROR = "network_error";

    /**
     * Key this fragment registers with ServiceManager in onCreate and passes again when submitting
     * the create task in onAppearanceConfigured.
     */
    private static final String SERVICE_CLIENT_TAG = "at_appearance_list";

    /**
     * Argument key for the Parceler-wrapped Player. onCreate unwraps it without a check, so a
     * fragment built without newInstance must still supply it.
     */
    public static final String ARG_AT_PLAYER = "at_player";
    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    /**
     * Player whose id filters the loader query, fills the title and becomes the owner of each
     * newly configured appearance.
     */
    private Player mPlayer;
    /**
     * Progress dialog made anew on each STATUS_RUNNING result and dismissed on success or failure
     * when one exists.
     */
    private ProgressDialog mProgress;

    private boolean mTwoPane;

    private ATAppearanceAdapter mAdapter;
    private ServiceManager mServiceManager;

    /**
     * Row last checked in two-pane mode, kept so that an INVALID_POSITION selection can uncheck
     * it. Starts at INVALID_POSITION.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Lets the static adapter's row popup hand an appearance back to the fragment without holding
     * a fragment reference.
     */
    private interface OnDeleteAppearanceListener {
        void onDeleteAppearance(Appearance appearance);
    }

    /**
     * Columns for the appearance loader. Each index constant is that column's position in
     * PROJECTION, so the two must change together. "_id" sits at index 0 because CursorAdapter
     * needs that column, and getAppearance never reads it.
     */
    interface ATAppearanceQuery {
        String[] PROJECTION = {
                "_id",
                "appearance_id",
                "appearance_player_id",
                "appearance_date",
                "appearance_type",
                "appearance_type_id",
                "appearance_role",
                "appearance_role_id"
        };

        int APPEARANCE_ID = 1;
        int PLAYER_ID = 2;
        int APPEARANCE_DATE = 3;
        int APPEARANCE_TYPE = 4;
        int APPEARANCE_TYPE_ID = 5;
        int APPEARANCE_ROLE = 6;
        int APPEARANCE_ROLE_ID = 7;
    }

    /**
     * Wraps the Player with Parceler so it survives in the argument Bundle across fragment
     * recreation.
     */
    public static ATAppearanceListFragment newInstance(Player player, boolean twoPane) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_AT_PLAYER, Parcels.wrap(player));
        arguments.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        ATAppearanceListFragment fragment = new ATAppearanceListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = Parcels.unwrap(getArguments().getParcelable(ARG_AT_PLAYER));
        mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);
        // The adapter is made once here with no cursor, so it outlives view recreation and stays
        // empty until onLoadFinished delivers data.
        mAdapter = new ATAppearanceAdapter(getActivity(), new OnDeleteAppearanceListener() {
            @Override
            public void onDeleteAppearance(Appearance appearance) {
                deleteAppearance(appearance);
            }
        });
        mServiceManager = ServiceManager.getInstance();
        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);
    }

    /**
     * Sent with startService instead of ServiceManager.submitTask, so the delete is not tied to
     * SERVICE_CLIENT_TAG and runs with no progress dialog here.
     */
    private void deleteAppearance(Appearance appearance) {
        Intent intent = new Intent(getActivity(), ZenteTecService.class);
        intent.setAction("delete_appearance");
        intent.putExtra("appearance", Parcels.wrap(appearance));
        getActivity().startService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_at_appearance_list, container, false);
        TextView playerName = (TextView) root.findViewById(R.id.at_appearance_list_title);
        // The header shows first and last name joined by one space.
        playerName.setText(String.format("%s %s", mPlayer.firstName, mPlayer.lastName));
        root.findViewById(R.id.at_appearance_list_btn_edit_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditPlayerButtonPressed();
            }
        });
        root.findViewById(R.id.at_appearance_list_btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHistoryButtonPressed();
            }
        });
        return root;
    }

    /**
     * Casts the host to MainActivity, so the fragment works only inside that activity.
     */
    private void onEditPlayerButtonPressed() {
        ((MainActivity) getActivity()).appWindow().pushFragment(ATPlayerEditFragment.newInstance(mPlayer));
    }

    private void onHistoryButtonPressed() {
        ((MainActivity) getActivity()).appWindow().pushFragment(ATHistoryFragment.newInstance(mPlayer));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getListView().setAdapter(mAdapter);
        // Single-choice mode is turned on only in two-pane mode, where the checked row marks which
        // appearance the detail pane shows.
        if (mTwoPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // Runs on every onActivityCreated, so each recreation asks the service to fetch this
        // player's appearances again.
        Intent intent = new Intent(getContext(), ZenteTecService.class);
        intent.setAction("fetch_appearances");
        intent.putExtra("player_id", mPlayer.playerId);
        getActivity().startService(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.at_appearance_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The config dialog opens in the child fragment manager. This fragment implements its
        // Callbacks, and the result comes back through onAppearanceConfigured.
        if (R.id.action_add == item.getItemId()) {
            new ATAppearanceConfigDialogFragment().show(
                    getChildFragmentManager(), "config");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier loader with id 0 and queries again, so the list picks up
        // changes made while the fragment was paused.
        getLoaderManager().restartLoader(0, null, this);
        getActivity().setTitle(R.string.at_appearance_list_title);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The player id goes in as a selection argument, and the rows are sorted by
        // appearance_date with the newest first.
        return new CursorLoader(getActivity(), Appearance.CONTENT_URI,
                ATAppearanceQuery.PROJECTION, "appearance_player_id=?",
                new String[] {Long.toString(mPlayer.playerId)},
                "appearance_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the cursor it replaces, so only the newest loader cursor stays open
        // in the adapter.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Lets go of the cursor when the loader resets so the adapter no longer reads a cursor
        // that may be closed.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        setSelectedItem(position);
    }

    /**
     * Selects a row and always shows its detail. In two-pane mode it also checks the row, or
     * unchecks the previous one for INVALID_POSITION, and records the position.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            if (position == ListView.INVALID_POSITION) {
                getListView().setItemChecked(mActivatedPosition, false);
            } else {
                // setSelection scrolls the chosen row into view before it is checked.
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }
            mActivatedPosition = position;
        }
        MainActivity activity = (MainActivity) getActivity();
        // Returns null when the position has no row, for example INVALID_POSITION (-1), because
        // moveToPosition fails.
        Appearance appearance = mAdapter.getAppearance(position);
        activity.appWindow().showDetailFragment(
                ATAppearanceDetailFragment.newInstance(mPlayer, appearance));
    }

    @Override
    public void onAppearanceConfigured(Appearance appearance) {
        // Fills in the fields the dialog does not set: the owning player and the current time as
        // the appearance date.
        appearance.playerId = mPlayer.playerId;
        appearance.setAppearanceDate(new Date());
        ServiceTask task = new ServiceTask(ZenteTecService.class);
        task.setAction("create_appearance");
        task.getExtras().putParcelable("appearance", Parcels.wrap(appearance));
        // Submitting under SERVICE_CLIENT_TAG, the tag registered in onCreate, pairs this task
        // with this fragment's onServiceResult.
        mServiceManager.submitTask(getContext(), SERVICE_CLIENT_TAG, task);
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData) {
        switch (resultCode) {
            case ServiceManager.STATUS_RUNNING:
                // The dialog cannot be cancelled, so it stays up until a success or failure result
                // dismisses it.
                mProgress = new ProgressDialog(getContext(),
                        R.style.AppTheme_AlertDialog);
                mProgress.setMessage(getString(R.string.at_appearance_create_progress));
                mProgress.setCancelable(false);
                mProgress.show();
                break;
            case ServiceManager.STATUS_SUCCESS:
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                Toast.makeText(getActivity(),
                        R.string.at_appearance_create_success, Toast.LENGTH_SHORT).show();
                MainActivity activity = (MainActivity) getActivity();
                // With no result bundle, the success toast still shows, but no analytics event is
                // sent and no detail is opened.
                if (resultData != null) {

                    Appearance appearance = Parcels.unwrap(
                            resultData.getParcelable("appearance"));

                    // Practice and game types get specific event names. Any other id keeps the
                    // generic name.
                    String eventName = "at_appearance_created";
                    // Worked example: a practice type with the goalie role sends the event
                    // "at_appearance_created_practice" with role "goalie". A game type with an
                    // unmatched role id sends "at_appearance_created_game" with an empty role.
                    if (appearance.appearanceTypeId == Appearance.APPEARANCE_TYPE_PRACTICE) {
                        eventName = "at_appearance_created_practice";
                    } else if (appearance.appearanceTypeId == Appearance.APPEARANCE_TYPE_GAME) {
                        eventName = "at_appearance_created_game";
                    }
                    // Goalie and skater roles are named. Other ids send an empty role.
                    String role = "";
                    if (appearance.appearanceRoleId == Appearance.APPEARANCE_ROLE_GOALIE) {
                        role = "goalie";
                    } else if (appearance.appearanceRoleId == Appearance.APPEARANCE_ROLE_SKATER) {
                        role = "skater";
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("role", role);
                    USAHMobileCoachApplication application =
                            (USAHMobileCoachApplication) activity.getApplication();
                    application.getAnalytics().trackEvent(
                            "activity_tracker",
                            eventName,
                            params);
                    // Opens the detail for the appearance returned by the service, not the one
                    // built in onAppearanceConfigured.
                    activity.appWindow().showDetailFragment(
                            ATAppearanceDetailFragment.newInstance(mPlayer, appearance));
                }
                break;
            case ServiceManager.STATUS_FAILURE:
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                // The error code is read from the task's most recent result, not from resultData.
                int errorCode = task.getMostRecentResult().getErrorCode();
                // No connection shows the network error dialog and an unknown error shows a toast.
                // Any other error code shows nothing after the dialog is dismissed.
                switch (errorCode) {
                    case ServiceManager.ERROR_CODE_NO_CONNECTION:
                        new NetworkErrorDialogFragment().show(getChildFragmentManager(),
                                DIALOG_NETWORK_ERROR);
                        break;
                    case ServiceManager.ERROR_CODE_UNKNOWN_ERROR:
                        Toast.makeText(getContext(),
                                R.string.at_appearance_create_error, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    /**
     * Binds appearance rows from the loader cursor. The fragment reaches it only through
     * changeCursor and getAppearance.
     */
    public static class ATAppearanceAdapter extends CursorAdapter {
        private LayoutInflater mInflater;
        private DateFormat mDateFormat;
        private OnDeleteAppearanceListener mDeleteListener;

        private ATAppearanceAdapter(Context context, OnDeleteAppearanceListener deleteListener) {
            // Starts with no cursor, and flags of false turn off auto-requery because the loader
            // supplies each new cursor.
            super(context, null, false);
            mInflater = LayoutInflater.from(context);
            // Shows an abbreviated weekday, then month/day/two-digit year, in the device's default
            // locale.
            mDateFormat = new SimpleDateFormat("EEE, M/d/yy", Locale.getDefault());
            mDeleteListener = deleteListener;
        }

        /**
         * Builds an Appearance from the row at position, reading columns by the ATAppearanceQuery
         * indices. It moves the shared cursor, which is safe in bindView because the move is to
         * the cursor's own position.
         */
        private Appearance getAppearance(int position) {
            Cursor cursor = getCursor();
            Appearance appearance;
            if (cursor != null && cursor.moveToPosition(position)) {
                appearance = new Appearance();
                appearance.appearanceId = cursor.getLong(ATAppearanceQuery.APPEARANCE_ID);
                appearance.playerId = cursor.getLong(ATAppearanceQuery.PLAYER_ID);
                // Only the raw date string is stored. bindView shows it through getAppearanceDate.
                appearance.appearanceDateString = cursor.getString(ATAppearanceQuery.APPEARANCE_DATE);
                appearance.appearanceType = cursor.getString(ATAppearanceQuery.APPEARANCE_TYPE);
                appearance.appearanceTypeId = cursor.getLong(ATAppearanceQuery.APPEARANCE_TYPE_ID);
                appearance.appearanceRole = cursor.getString(ATAppearanceQuery.APPEARANCE_ROLE);
                appearance.appearanceRoleId = cursor.getLong(ATAppearanceQuery.APPEARANCE_ROLE_ID);
                return appearance;
            }
            return null;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Looks up the row's views once and keeps them in a ViewHolder tag, so bindView skips
            // findViewById on recycled rows.
            View root = mInflater.inflate(R.layout.item_at_appearance, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.date = (TextView) root.findViewById(R.id.item_at_appearance_date);
            holder.type = (TextView) root.findViewById(R.id.item_at_appearance_type);
            holder.btnMore = root.findViewById(R.id.item_at_appearance_btn_more);
            root.setTag(holder);
            return root;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            Appearance appearance = getAppearance(cursor.getPosition());
            // A null appearance leaves the recycled row's earlier text and listener in place.
            if (appearance != null) {
                holder.date.setText(mDateFormat.format(appearance.getAppearanceDate()));
                holder.type.setText(String.format("%s/%s",
                        appearance.appearanceType, appearance.appearanceRole));
                // The tag is reset on each bind, so a recycled row's button always deletes the
                // appearance it currently shows.
                holder.btnMore.setTag(appearance);
                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Appearance appearance = (Appearance) v.getTag();
                        PopupMenu popup = new PopupMenu(v.getContext(), v);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The item id is not checked, so any entry in the popup menu
                                // deletes. Returning false leaves the click unconsumed.
                                mDeleteListener.onDeleteAppearance(appearance);
                                return false;
                            }
                        });
                        popup.inflate(R.menu.at_appearance_item);
                        popup.show();
                    }
                });
            }
        }

        /**
         * Holds the three child views that newView finds for one row.
         */
        public static class ViewHolder {
            TextView date;
            TextView type;
            View btnMore;
        }
    }
}
