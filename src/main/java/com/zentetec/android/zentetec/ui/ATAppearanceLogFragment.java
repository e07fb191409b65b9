/*
 * Shows the timed log of activity data recorded for one appearance and lets each entry be deleted.
 * onResume restarts loader 0 to query ActivityData rows for the appearance in time order.
 * onLoadFinished copies every row into ActivityData objects through ActivityDataQuery.fromCursor
 * and hands the list to AppearanceLogAdapter. Each AppearanceLogView formats the time, title and
 * result. Its popup menu calls back through OnDeleteActivityDataListener to deleteActivityData,
 * which sends a delete_activity_data intent to ZenteTecService.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.service.ZenteTecService;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.parceler.Parcels;

public class ATAppearanceLogFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key for the Parceler-wrapped Appearance, which onCreate unwraps without a null
     * check.
     */
    public static final String ARG_AT_APPEARANCE = "at_appearance";

    private Appearance mAppearance;
    private AppearanceLogAdapter mAdapter;

    public static ATAppearanceLogFragment newInstance(Appearance appearance) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_AT_APPEARANCE, Parcels.wrap(appearance));
        ATAppearanceLogFragment fragment = new ATAppearanceLogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppearance = Parcels.unwrap(getArguments().getParcelable(ARG_AT_APPEARANCE));
        // The adapter is made once in onCreate, so the same instance is attached to every
        // recreated RecyclerView.
        mAdapter = new AppearanceLogAdapter(new OnDeleteActivityDataListener() {
            @Override
            public void onDeleteActivityData(ActivityData data) {
                deleteActivityData(data);
            }
        });
    }

    /**
     * Sends the delete straight to the service. The shown list changes only when the loader
     * delivers a new cursor.
     */
    private void deleteActivityData(ActivityData data) {
        Intent intent = new Intent(getActivity(), ZenteTecService.class);
        intent.setAction("delete_activity_data");
        intent.putExtra("activity_data", Parcels.wrap(data));
        getActivity().startService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_at_appearance_log, container, false);
        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.at_appearance_log_recycler);
        // Fixed size lets RecyclerView skip relayout of itself when the item contents change.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume drops the previous loader with id 0 and queries again.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows for this appearance's id are selected, sorted by activity_data_at_time in
        // ascending order, so the earliest entry is first.
        return new CursorLoader(getActivity(), ActivityData.CONTENT_URI,
                ActivityDataQuery.PROJECTION, "activity_data_appearance_id=?",
                new String[] {Long.toString(mAppearance.appearanceId)},
                "activity_data_at_time");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is copied in full into a list, so the adapter never holds the cursor. An
        // empty or null cursor gives an empty list, which clears the log.
        List<ActivityData> activityData = new ArrayList<>();
        if (data != null && data.moveToFirst()) {
            do {
                activityData.add(ActivityDataQuery.fromCursor(data));
            } while(data.moveToNext());
        }
        mAdapter.updateItems(activityData);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private interface OnDeleteActivityDataListener {
        void onDeleteActivityData(ActivityData activityData);
    }

    /**
     * Column order for the log query. fromCursor reads by the positions 0 to 9 in this array, so
     * reordering the array breaks the mapping.
     */
    private static class ActivityDataQuery {
        static String[] PROJECTION = new String[] {
                "activity_data_id",
                "activity_data_activity_item_id",
                "activity_data_appearance_id",
                "activity_data_at_time",
                "activity_data_title",
                "activity_data_result_type",
                "activity_data_result_float",
                "activity_data_result_int",
                "activity_data_result_string",
                "activity_data_properties_json"
        };

        /**
         * Turns the cursor's current row into a new ActivityData. It does not move the cursor, so
         * the caller handles iteration.
         */
        private static ActivityData fromCursor(Cursor cursor) {
            ActivityData activityData = new ActivityData();
            activityData.activityDataId = cursor.getLong(0);
            activityData.activityItemId = cursor.getLong(1);
            activityData.appearanceId = cursor.getLong(2);
            activityData.atTimeMillis = cursor.getLong(3);
            activityData.title = cursor.getString(4);
            activityData.resultType = cursor.getString(5);
            activityData.resultFloat = cursor.getFloat(6);
            activityData.resultInt = cursor.getInt(7);
            activityData.resultString = cursor.getString(8);
            // The properties column passes through the JSON setter instead of being assigned to a
            // field.
            activityData.setPropertiesJsonString(cursor.getString(9));
            return activityData;
        }
    }

    /**
     * Adapter over the copied ActivityData list. It gives each row view the same delete listener.
     */
    private static class AppearanceLogAdapter
            extends RecyclerArrayAdapter<ActivityData, AppearanceLogView> {
        private OnDeleteActivityDataListener deleteListener;

        public AppearanceLogAdapter(OnDeleteActivityDataListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public AppearanceLogView onCreateViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
            View root = inflater.inflate(R.layout.item_at_appearance_log, parent, false);
            return new AppearanceLogView(root, deleteListener);
        }
    }

    /**
     * Formats one log row and wires its popup menu for deletion.
     */
    private static class AppearanceLogView extends RecyclerArrayViewHolder<ActivityData> {
        private SimpleDateFormat dateFormat;
        private SimpleDateFormat timeFormat;
        private TextView atTime;
        private TextView activity;
        private TextView result;
        private View btnMore;
        private OnDeleteActivityDataListener deleteListener;

        AppearanceLogView(View itemView, OnDeleteActivityDataListener deleteListener) {
            super(itemView);
            this.deleteListener = deleteListener;
            atTime = (TextView) itemView.findViewById(R.id.item_at_appearance_log_at_time);
            activity = (TextView) itemView.findViewById(R.id.item_at_appearance_log_activity);
            result = (TextView) itemView.findViewById(R.id.item_at_appearance_log_result);
            btnMore = itemView.findViewById(R.id.item_at_appearance_log_btn_more);
            // Formats the entry's time stamp as a time of day in the device's time zone.
            dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // Formats elapsed durations, so no time zone offset may be applied
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @Override
        public void onBindViewHolder(
                ActivityData item,
                int position,
                RecyclerArrayAdapter<ActivityData, ?> adapter) {
            atTime.setText(dateFormat.format(item.getAtTime()));
            activity.setText(item.title);
            // A float result is taken as seconds. For example, 75.4 becomes 75400 ms after
            // Math.round and shows as 00:01:15 in GMT.
            if ("float".equals(item.resultType)) {
                result.setText(timeFormat.format(new Date(Math.round(item.resultFloat * 1000))));
            } else if ("int".equals(item.resultType)) {
                // Locale.US keeps the integer in ASCII digits whatever the device locale.
                result.setText(String.format(Locale.US, "%d", item.resultInt));
            } else {
                // Any other result type, including a null one, shows the string result as it is.
                result.setText(item.resultString);
            }
            // The tag is reset on each bind, so a recycled row deletes the entry it currently
            // shows.
            btnMore.setTag(item);
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final ActivityData activityData = (ActivityData) v.getTag();
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any popup item deletes, and returning false leaves the click
                            // unconsumed.
                            deleteListener.onDeleteActivityData(activityData);
                            return false;
                        }
                    });
                    popup.inflate(R.menu.at_activity_data_item);
                    popup.show();
                }
            });
        }
    }
}
