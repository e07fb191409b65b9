/*
 * Shows a two-column grid of stopwatch and counter widgets for one player's appearance and records
 * each user action on them as an ActivityData record. Loading is chained: the activity item query
 * for the appearance's role and type runs first, and its completion starts the activity data
 * query, whose completion builds or reuses one widget per result key, seeded with totals summed
 * from the recorded rows. A stopped stopwatch or a counter increment is turned into a record and
 * handed to ZenteTecService with the "create_activity_data" action. Increments flagged for shot
 * location or shot result first go through one or two picker dialogs, with the half-built record
 * kept in the pending fields between dialog callbacks. A timer item whose "master" property names
 * another result key starts that timer when it starts, and stopping a timer stops every timer that
 * names it as master.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.ActivityItem;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.service.ZenteTecService;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Implements the widget, loader and picker callback interfaces so that every user event and query
 * result comes back to this one fragment.
 */
public class ATAppearanceDetailFragment extends Fragment
        implements ATStopwatch.Callbacks, ATCounter.Callbacks, LoaderManager.LoaderCallbacks<Cursor>,
        ATShotLocationPickerDialogFragment.Callbacks, ATShotResultPickerDialogFragment.Callbacks {
    /**
     * Loader ids; onCreateLoader picks the query and onLoadFinished picks the handling by
     * switching on these values.
     */
    private static final int QUERY_ACTIVITY_ITEMS = 1;
    private static final int QUERY_ACTIVITY_DATA = 2;

    /**
     * Argument keys for the Parceler-wrapped player and appearance; newInstance writes them and
     * onCreate reads them.
     */
    public static final String ARG_AT_PLAYER = "at_player";
    public static final String ARG_AT_APPEARANCE = "at_appearance";

    private Player mPlayer;
    private Appearance mAppearance;
    private List<ActivityItem> mActivityItems;
    private List<ActivityData> mActivityData;
    /**
     * Widgets keyed by item result key, so a repeated data load reuses the same stopwatch or
     * counter object, with its running state, instead of creating a new one.
     */
    private Map<String,ATActivityItemView> mItemViews;
    private ActivityItemViewAdapter mAdapter;
    /**
     * Record and item being completed across the shot picker dialogs; the show methods set them,
     * and a final send or a cancel sets both back to null.
     */
    private ActivityData mPendingData;
    private ActivityItem mPendingItem;

    public ATAppearanceDetailFragment() {
    }

    /**
     * onCreate reads both arguments without a null check, so the fragment has to be created
     * through this method rather than the bare constructor.
     */
    public static ATAppearanceDetailFragment newInstance(Player player, Appearance appearance) {
        ATAppearanceDetailFragment fragment = new ATAppearanceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_AT_PLAYER, Parcels.wrap(player));
        args.putParcelable(ARG_AT_APPEARANCE, Parcels.wrap(appearance));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlayer = Parcels.unwrap(getArguments().getParcelable(ARG_AT_PLAYER));
        mAppearance = Parcels.unwrap(getArguments().getParcelable(ARG_AT_APPEARANCE));
        // The lists and the map are created here, before any loader callback can fill them or any
        // view can be built from them.
        mActivityItems = new ArrayList<>();
        mActivityData = new ArrayList<>();
        mItemViews = new HashMap<>();

        mAdapter = new ActivityItemViewAdapter();

        // Runs after unwrapping because the title uses both the player and the appearance.
        updateTitle();
    }

    private void updateTitle() {
        // The pattern gives a short month and day with no year, so the title reads as the player's
        // first name, a dash, and a date such as "Mar 4" in an English locale.
        DateFormat df = new SimpleDateFormat("MMM d", Locale.getDefault());
        getActivity().setTitle(mPlayer.firstName + " - " + df.format(mAppearance.getAppearanceDate()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_at_appearance_detail, container, false);

        RecyclerView recycler = view.findViewById(R.id.at_appearance_detail_recycler);
        // Two-column grid; fixed size tells the RecyclerView that changes to the adapter contents
        // do not change its own size.
        recycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(mAdapter);

        // Opens the shot overview for this appearance in the detail pane; the cast means the host
        // activity has to be MainActivity.
        view.findViewById(R.id.at_appearance_detail_btn_shots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).appWindow()
                        .showDetailFragment(ATShotOverviewFragment.newInstance(mAppearance));
            }
        });

        // Opens the log of this appearance through the same MainActivity window as the shots
        // button.
        view.findViewById(R.id.at_appearance_detail_btn_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).appWindow()
                        .showDetailFragment(ATAppearanceLogFragment.newInstance(mAppearance));
            }
        });

        return view;
    }

    /**
     * Walks the items in loaded sequence order, taking the cached widget for a known result key or
     * building a stopwatch for "timer" and a counter for "increment", then replaces the adapter
     * contents with the result. Items of any other type get no widget and are not shown.
     */
    private void updateItems() {
        List<ATActivityItemView> itemViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ActivityItem item : mActivityItems) {
            if (mItemViews.containsKey(item.resultKey)) {
                itemViews.add(mItemViews.get(item.resultKey));
            } else {
                ATActivityItemView itemView = null;
                if ("timer".equals(item.activityType)) {
                    // The stopwatch starts from the recorded total, so two earlier runs of 12.5
                    // and 7.5 give a starting time of 20.0.
                    ATStopwatch stopwatch = new ATStopwatch(inflater, item, totalTimeForResultKey(item.resultKey));
                    stopwatch.setCallbacks(this);
                    stopwatch.setLabelText(item.title);
                    itemView = stopwatch;
                } else if ("increment".equals(item.activityType)) {
                    ATCounter counter = new ATCounter(inflater, item, totalIncrementForResultKey(item.resultKey));
                    counter.setCallbacks(this);
                    counter.setLabelText(item.title);
                    itemView = counter;
                }

                // Only built widgets are cached; an item of an unknown type is checked again, and
                // skipped again, on every later update.
                if (itemView != null) {
                    mItemViews.put(item.resultKey, itemView);
                    itemViews.add(itemView);
                }
            }
        }

        mAdapter.updateItems(itemViews);
    }

    /**
     * Sums resultFloat over every loaded data row with the same key and returns 0 when none match;
     * resultKey must not be null because equals is called on it.
     */
    private float totalTimeForResultKey(String resultKey) {
        float total = 0;
        for (ActivityData data : mActivityData) {
            if (resultKey.equals(data.resultKey)) {
                total += data.resultFloat;
            }
        }

        return total;
    }

    /**
     * Integer counterpart summing resultInt, so recorded increments of 1, 1 and 3 give a starting
     * count of 5.
     */
    private int totalIncrementForResultKey(String resultKey) {
        int total = 0;
        for (ActivityData data : mActivityData) {
            if (resultKey.equals(data.resultKey)) {
                total += data.resultInt;
            }
        }

        return total;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // The cache is cleared so widgets are built afresh for the new view hierarchy, and the
        // chain then starts with the items query; restartLoader drops any earlier result for that
        // id, so rows are read again.
        mItemViews.clear();

        getLoaderManager().restartLoader(QUERY_ACTIVITY_ITEMS, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.at_appearance_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done action acts like the back button and leaves this screen through the activity.
        if (R.id.action_done == item.getItemId()) {
            ((MainActivity)getActivity()).onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStopwatchStarted(ATStopwatch stopwatch, ActivityItem item) {
        // Starting a dependent timer also starts the timer whose result key its "master" property
        // names.
        if ("timer".equals(item.activityType) && item.properties.containsKey("master")) {
            startMasterTimer((String)item.properties.get("master"));
        }
    }

    /**
     * Scans every cached widget; matching both the key and the "timer" type makes the cast to
     * ATStopwatch hold, and the running check keeps an already running master from being started
     * again.
     */
    private void startMasterTimer(String resultKey) {
        for (ATActivityItemView itemView : mItemViews.values()) {
            ActivityItem item = itemView.getItem();
            if (item.resultKey.equals(resultKey) && "timer".equals(item.activityType)) {
                ATStopwatch masterStopwatch = (ATStopwatch)itemView;
                if (!masterStopwatch.isRunning()) {
                    masterStopwatch.start();
                }
            }
        }
    }

    @Override
    public void onStopwatchStopped(ATStopwatch stopwatch, ActivityItem item, float time) {
        // Dependent timers are stopped before the stopped timer's own time is recorded.
        stopSlaveTimersForMaster(item.resultKey);

        // Send data
        ActivityData data = new ActivityData();
        // The record copies the appearance identifiers and the item's key and type; resultFloat
        // carries the time the stopwatch reported, and atTimeMillis is the wall clock time of the
        // stop.
        data.activityItemId = item.activityItemId;
        data.atTimeMillis = System.currentTimeMillis();
        data.playerId = mAppearance.playerId;
        data.appearanceDateString = mAppearance.appearanceDateString;
        data.appearanceId = mAppearance.appearanceId;
        data.appearanceRoleId = mAppearance.appearanceRoleId;
        data.appearanceTypeId = mAppearance.appearanceTypeId;
        data.resultFloat = time;
        data.resultKey = item.resultKey;
        data.resultType = item.resultType;
        sendData(data);
    }

    private void stopSlaveTimersForMaster(String resultKey) {
        for (ATActivityItemView itemView : mItemViews.values()) {
            ActivityItem item = itemView.getItem();
            // Only timers whose "master" property equals the stopped key are affected, and only
            // those still running are stopped.
            if ("timer".equals(item.activityType) && item.properties.containsKey("master")
                    && resultKey.equals((String)item.properties.get("master"))) {
                ATStopwatch slaveStopwatch = (ATStopwatch)itemView;
                if (slaveStopwatch.isRunning()) {
                    slaveStopwatch.stop();
                }
            }
        }
    }

    @Override
    public void onCounterIncremented(ATCounter counter, ActivityItem item, int amount) {
        // Send data
        ActivityData data = new ActivityData();
        // Same record shape as a stopped timer, but the increment amount goes into resultInt
        // instead of resultFloat.
        data.activityItemId = item.activityItemId;
        data.atTimeMillis = System.currentTimeMillis();
        data.playerId = mAppearance.playerId;
        data.appearanceDateString = mAppearance.appearanceDateString;
        data.appearanceId = mAppearance.appearanceId;
        data.appearanceRoleId = mAppearance.appearanceRoleId;
        data.appearanceTypeId = mAppearance.appearanceTypeId;
        data.resultInt = amount;
        data.resultKey = item.resultKey;
        data.resultType = item.resultType;

        // Handle shot location case
        if (item.properties.containsKey("shotLocation") && (Boolean)item.properties.get("shotLocation")) {
            showShotLocationPicker(item, data);
        } else if (item.properties.containsKey("shotResult") && (Boolean)item.properties.get("shotResult")) {
            showShotResultPicker(item, data);
        } else {
            sendData(data);
        }
    }

    /**
     * The record is held in fields because the dialog reports back with only the chosen value, and
     * the callback needs to know which record and item it belongs to.
     */
    private void showShotLocationPicker(ActivityItem item, ActivityData data) {
        mPendingItem = item;
        mPendingData = data;

        ATShotLocationPickerDialogFragment picker = new ATShotLocationPickerDialogFragment();
        picker.show(getChildFragmentManager(), "shot_location");
    }

    @Override
    public void onShotLocationSelected(ActivityData.ShotLocation shotLocation) {
        // Adds the chosen location to the pending record; if the item also asks for a shot result,
        // the pending state is kept for the next dialog, otherwise the record is sent and the
        // state cleared.
        mPendingData.properties.put("shotLocation", shotLocation.propertyValue());
        if (mPendingItem.properties.containsKey("shotResult") && (Boolean)mPendingItem.properties.get("shotResult")) {
            showShotResultPicker(mPendingItem, mPendingData);
        } else {
            sendData(mPendingData);
            clearPendingAction();
        }
    }

    private void clearPendingAction() {
        mPendingItem = null;
        mPendingData = null;
    }

    @Override
    public void onShotLocationCancelled() {
        // Dropping the pending record means the increment is never sent.
        clearPendingAction();
    }

    private void showShotResultPicker(ActivityItem item, ActivityData data) {
        mPendingItem = item;
        mPendingData = data;

        ATShotResultPickerDialogFragment picker = new ATShotResultPickerDialogFragment();
        picker.show(getChildFragmentManager(), "shot_result");
    }

    @Override
    public void onShotResultSelected(ActivityData.ShotResult shotResult) {
        // The result picker is always the last step, so a choice here always sends the record and
        // clears the pending state.
        mPendingData.properties.put("shotResult", shotResult.propertyValue());
        sendData(mPendingData);
        clearPendingAction();
    }

    @Override
    public void onShotResultCancelled() {
        clearPendingAction();
    }

    private void sendData(ActivityData activityData) {
        // The record travels to ZenteTecService as a Parceler-wrapped extra. mActivityData is not
        // updated here, so widget totals only reflect new records after the next data load.
        Intent service = new Intent(getContext(), ZenteTecService.class);
        service.setAction("create_activity_data");
        service.putExtra("activity_data", Parcels.wrap(activityData));
        getActivity().startService(service);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Items are filtered by the appearance's role and type and ordered by sequence; data rows
        // are filtered by appearance id and ordered by time. An unknown id gets no loader.
        switch (id) {
            case QUERY_ACTIVITY_ITEMS: {
                return new CursorLoader(getContext(),
                        ActivityItem.CONTENT_URI,
                        ATAppearanceDetailFragment.ActivityItemQuery.PROJECTION,
                        "activity_item_appearance_role_id=? AND activity_item_appearance_type_id=?",
                        new String[] { Long.toString(mAppearance.appearanceRoleId),
                                Long.toString(mAppearance.appearanceTypeId) },
                        "activity_item_sequence");
            }
            case QUERY_ACTIVITY_DATA: {
                return new CursorLoader(getContext(),
                        ActivityData.CONTENT_URI,
                        ATAppearanceDetailFragment.ActivityDataQuery.PROJECTION,
                        "activity_data_appearance_id=?",
                        new String[] { Long.toString(mAppearance.appearanceId) },
                        "activity_data_at_time");
            }
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            // Finishing the items query starts the data query, so updateItems always runs with
            // both lists loaded; a null or empty cursor leaves the list empty. The loader owns the
            // cursor, so it is not closed here.
            case QUERY_ACTIVITY_ITEMS: {
                mActivityItems.clear();
                if (data != null && data.moveToFirst()) {
                    do {
                        mActivityItems.add(ActivityItemQuery.fromCursor(data));
                    } while(data.moveToNext());
                }
                getLoaderManager().restartLoader(QUERY_ACTIVITY_DATA, null, this);
                break;
            }
            case QUERY_ACTIVITY_DATA: {
                mActivityData.clear();
                if (data != null && data.moveToFirst()) {
                    do {
                        mActivityData.add(ActivityDataQuery.fromCursor(data));
                    } while(data.moveToNext());
                }
                updateItems();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The PROJECTION order fixes the column indexes used in fromCursor, so a change to one has to
     * be matched in the other.
     */
    private static class ActivityItemQuery {
        private static String[] PROJECTION = {
                "activity_item_id",
                "activity_item_appearance_type_id",
                "activity_item_appearance_role_id",
                "activity_item_activity_type",
                "activity_item_result_key",
                "activity_item_result_type",
                "activity_item_properties_json",
                "activity_item_title",
                "activity_item_sequence"
        };

        private static ActivityItem fromCursor(Cursor cursor) {
            ActivityItem activityItem = new ActivityItem();
            activityItem.activityItemId = cursor.getLong(0);
            activityItem.appearanceTypeId = cursor.getLong(1);
            activityItem.appearanceRoleId = cursor.getLong(2);
            activityItem.activityType = cursor.getString(3);
            activityItem.resultKey = cursor.getString(4);
            activityItem.resultType = cursor.getString(5);
            activityItem.setPropertiesJsonString(cursor.getString(6));
            activityItem.title = cursor.getString(7);
            activityItem.sequence = cursor.getInt(8);
            return activityItem;
        }
    }

    /**
     * Same index coupling as the item query: position 8 is the float result and position 10 the
     * timestamp, matching the reads below.
     */
    private static class ActivityDataQuery {
        private static String[] PROJECTION = {
                "activity_data_id",
                "activity_data_activity_item_id",
                "activity_data_appearance_id",
                "activity_data_appearance_type_id",
                "activity_data_appearance_role_id",
                "activity_data_result_key",
                "activity_data_result_type",
                "activity_data_result_int",
                "activity_data_result_float",
                "activity_data_result_string",
                "activity_data_at_time",
                "activity_data_properties_json",
                "activity_data_title",
                "activity_data_sequence"
        };

        private static ActivityData fromCursor(Cursor cursor) {
            ActivityData activityData = new ActivityData();
            activityData.activityDataId = cursor.getLong(0);
            activityData.activityItemId = cursor.getLong(1);
            activityData.appearanceId = cursor.getLong(2);
            activityData.appearanceTypeId = cursor.getLong(3);
            activityData.appearanceRoleId = cursor.getLong(4);
            activityData.resultKey = cursor.getString(5);
            activityData.resultType = cursor.getString(6);
            activityData.resultInt = cursor.getInt(7);
            activityData.resultFloat = cursor.getFloat(8);
            activityData.resultString = cursor.getString(9);
            activityData.atTimeMillis = cursor.getLong(10);
            activityData.setPropertiesJsonString(cursor.getString(11));
            activityData.title = cursor.getString(12);
            activityData.sequence = cursor.getInt(13);
            return activityData;
        }
    }

    /**
     * The adapter's items are the widget objects themselves; each view holder is only an empty
     * FrameLayout that takes a widget's view when bound.
     */
    private static class ActivityItemViewAdapter extends RecyclerArrayAdapter<ATActivityItemView, ActivityItemViewHolder> {
        @Override
        public ActivityItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
            FrameLayout container = new FrameLayout(parent.getContext());
            return new ActivityItemViewHolder(container);
        }
    }

    private static class ActivityItemViewHolder extends RecyclerArrayViewHolder<ATActivityItemView> {
        private ViewGroup mView;

        ActivityItemViewHolder(ViewGroup view) {
            super(view);
            mView = view;
        }

        @Override
        public void onBindViewHolder(ATActivityItemView data, int position,
                RecyclerArrayAdapter<ATActivityItemView, ?> adapter) {
            // Widget views outlive holders and reloads, so the same view can still be inside
            // another container when it is bound here.
            View itemView = data.getView();
            // Detach the reused item view from any previous holder before adding it here
            if (itemView.getParent() != null) {
                ((ViewGroup)itemView.getParent()).removeView(itemView);
            }
            // Clears whatever widget this container showed before, so each container holds exactly
            // one view.
            mView.removeAllViews();
            mView.addView(itemView);
        }
    }
}
