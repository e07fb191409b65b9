/*
 * Loads one player's activity data rows from a content provider and shows one bar chart per result
 * key in a list. onActivityCreated restarts the loader, and onCreateLoader queries only rows whose
 * player id matches mPlayer, which onCreate unwraps from the arguments. onLoadFinished turns each
 * row into an ActivityData through ActivityDataQuery, and buildHistoriesFromData groups the rows
 * by result key and sums their values per appearance date. The adapter then binds each
 * ActivityHistory to an ActivityHistoryView, which lays the summed values out as bars in date
 * order and picks value formatters from the result type.
 */
package com.zentetec.android.zentetec.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.util.TimeUtils;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

public class ATHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key under which newInstance stores the wrapped Player and onCreate reads it back.
     */
    public static final String ARG_AT_PLAYER = "at_player";

    private static final int CHART_VALUE_TEXT_SIZE_DP = 10;

    /**
     * Its playerId is the only filter of the loader query, so it must be set before the loader
     * starts.
     */
    private Player mPlayer;
    /**
     * Created in onCreate, so the same instance is attached each time onCreateView runs;
     * onLoadFinished swaps in new items.
     */
    private ActivityHistoryAdapter mAdapter;

    /**
     * onCreate unwraps this argument without checking for it, so the fragment has to be built here
     * rather than with the plain constructor.
     */
    public static ATHistoryFragment newInstance(Player player) {
        ATHistoryFragment fragment = new ATHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_AT_PLAYER, Parcels.wrap(player));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mPlayer = Parcels.unwrap(args.getParcelable(ARG_AT_PLAYER));

        mAdapter = new ActivityHistoryAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_at_history, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.at_history_recycler);

        // Tells RecyclerView that adapter changes do not resize the list view itself, so it can
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * Hides both Y axes, lets the chart rescale to the visible range, and keeps the first and last
     * X labels inside the chart bounds.
     */
    private void prepareChart(LineChart chart) {
        chart.setAutoScaleMinMaxEnabled(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setAvoidFirstLastClipping(true);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any earlier loader with id 0, so a fresh query runs every time
        // the host activity is created.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The player id is bound as a string selection argument, and rows come back ordered by
        // appearance id.
        return new CursorLoader(getActivity(), ActivityData.CONTENT_URI, ActivityDataQuery.PROJECTION,
                "activity_data_player_id=?",
                new String[]{Long.toString(mPlayer.playerId)},
                "activity_data_appearance_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor leaves the list empty, which clears the adapter below.
        List<ActivityData> activityDatas = new ArrayList<>();

        if (data != null && data.moveToFirst()) {
            do {
                activityDatas.add(ActivityDataQuery.fromCursor(data));
            } while (data.moveToNext());
        }

        mAdapter.updateItems(buildHistoriesFromData(activityDatas));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The first row seen for a result key fixes the history's title and type; later rows with the
     * same key only add values. For example, two int rows for one key with results 3 and 4 on the
     * same date string give 7 for that date, and a third row on another date adds a second date
     * entry.
     */
    private List<ActivityHistory> buildHistoriesFromData(List<ActivityData> data) {
        Map<String, ActivityHistory> historyMap = new HashMap<>();
        for (ActivityData dataItem : data) {
            ActivityHistory history = historyMap.get(dataItem.resultKey);

            if (history == null) {
                history = new ActivityHistory();
                history.title = dataItem.title;
                history.resultKey = dataItem.resultKey;
                history.resultType = dataItem.resultType;
                historyMap.put(dataItem.resultKey, history);
            }

            // Only "float" and "int" result types contribute a number; any other type adds 0 for
            // its date.
            float value = 0.0f;
            if ("float".equals(dataItem.resultType)) {
                value = dataItem.resultFloat;
            } else if ("int".equals(dataItem.resultType)) {
                value = dataItem.resultInt;
            }

            float valueForDate = 0.0f;

            if (history.valuesByDate.containsKey(dataItem.appearanceDateString)) {
                valueForDate = history.valuesByDate.get(dataItem.appearanceDateString);
            }

            // Adding to the existing total means several rows on one appearance date show as one
            // bar.
            history.valuesByDate.put(dataItem.appearanceDateString, valueForDate + value);

        }

        List<ActivityHistory> histories = new ArrayList<>();

        // HashMap iteration order is undefined, so the list is sorted by title below to give a
        // stable chart order, which also fixes the colour each chart gets by position.
        List<String> historyList = new ArrayList<>(historyMap.keySet());

        for (String key : historyList) {
            histories.add(historyMap.get(key));
        }

        Collections.sort(histories, new Comparator<ActivityHistory>() {
            @Override
            public int compare(ActivityHistory o1, ActivityHistory o2) {
                // String.compareTo is case-sensitive, so an uppercase title sorts before any
                // lowercase one.
                return o1.title.compareTo(o2.title);
            }
        });

        return histories;
    }

    /**
     * Reads the axis value as epoch milliseconds, rounded to the nearest whole millisecond, and
     * prints it with the given DateFormat.
     */
    public static class AxisDateValueFormatter implements IAxisValueFormatter {

        private DateFormat mDateFormat;

        public AxisDateValueFormatter(DateFormat dateFormat) {
            mDateFormat = dateFormat;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return mDateFormat.format(new Date(Math.round(value)));
        }
    }

    /**
     * The "0" pattern prints no fractional digits, so an axis value of 2.6 shows as "3".
     */
    public static class AxisIntValueFormatter implements IAxisValueFormatter {
        private DecimalFormat mDecimalFormat;

        public AxisIntValueFormatter() {
            mDecimalFormat = new DecimalFormat("0");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return mDecimalFormat.format(value);
        }
    }

    /**
     * Axis labels go through TimeUtils, the formatting used for float results.
     */
    public static class AxisTimeValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return TimeUtils.getTimeFormattedString(value);
        }
    }

    /**
     * Same whole-number formatting as AxisIntValueFormatter, but for the value drawn over each
     * bar.
     */
    public static class IntValueFormatter implements IValueFormatter {
        private DecimalFormat mDecimalFormat;

        public IntValueFormatter() {
            mDecimalFormat = new DecimalFormat("0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                ViewPortHandler viewPortHandler) {
            return mDecimalFormat.format(value);
        }
    }

    /**
     * Bar value labels for float results, formatted by TimeUtils as the axis is.
     */
    public static class TimeValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                ViewPortHandler viewPortHandler) {
            return TimeUtils.getTimeFormattedString(value);
        }
    }

    /**
     * One per result key; valuesByDate maps each appearance date string to the sum of that key's
     * values on that date.
     */
    private static class ActivityHistory {
        String title;
        String resultKey;
        String resultType;
        Map<String, Float> valuesByDate = new HashMap<>();

        /**
         * Date keys are sorted as strings, which is chronological for fixed-width yyyyMMdd keys; a
         * key that does not parse becomes epoch 0 but keeps its string-sorted position.
         */
        public List<Pair<Date, Float>> values() {
            List<String> dateKeys = new ArrayList<>(valuesByDate.keySet());

            Collections.sort(dateKeys);

            List<Pair<Date, Float>> dateValues = new ArrayList<>();
            // Locale.US keeps the digit parsing independent of the device locale; a new formatter
            // is made per call.
            DateFormat isoFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

            for (String key : dateKeys) {
                Date date;
                try {
                    date = isoFormat.parse(key);
                } catch (ParseException e) {
                    date = new Date(0);
                }

                Pair<Date, Float> value = new Pair<>(date, valuesByDate.get(key));
                dateValues.add(value);
            }

            return dateValues;
        }
    }

    private static class ActivityHistoryAdapter
            extends RecyclerArrayAdapter<ActivityHistory, ActivityHistoryView> {
        @Override
        public ActivityHistoryView onCreateViewHolder(ViewGroup parent, int viewType,
                LayoutInflater inflater) {

            View v = inflater.inflate(R.layout.item_at_history, parent, false);

            return new ActivityHistoryView(v);
        }
    }

    private static class ActivityHistoryView extends RecyclerArrayViewHolder<ActivityHistory> {

        private TextView title;
        private BarChart chart;

        ActivityHistoryView(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_at_history_title);
            chart = (BarChart) itemView.findViewById(R.id.item_at_history_chart);
        }

        /**
         * Indexed by adapter position, so only the first twelve charts get their own colour and
         * every later position is drawn gray.
         */
        private static String[] colors = new String[]{
                "#1abc9c",
                "#2ecc71",
                "#3498db",
                "#9b59b6",
                "#34495e",
                "#f1c40f",
                "#e67e22",
                "#e74c3c",
                "#ecf0f1",
                "#95a5a6",
                "#103373",
                "#bf311a",
        };

        @Override
        public void onBindViewHolder(ActivityHistory history, int position,
                RecyclerArrayAdapter<ActivityHistory, ?> adapter) {
            title.setText(history.title);

            // Short month/day labels in the device locale for the X axis.
            final DateFormat dateFormat = new SimpleDateFormat("M/d", Locale.getDefault());
            final List<Pair<Date, Float>> values = history.values();

            List<BarEntry> barEntries = new ArrayList<>();

            // X is the running index (0, 1, 2, ...) in date order, not the date itself, so bars
            // are evenly spaced whatever the gap between dates, and the X formatter below maps
            // each index back to its date.
            for (Pair<Date, Float> value : values) {
                BarEntry entry = new BarEntry(barEntries.size(), value.second);
                barEntries.add(entry);
            }

            BarDataSet dataSet = new BarDataSet(barEntries, null);
            dataSet.setHighlightEnabled(false);

            int color = position < colors.length ? Color.parseColor(colors[position]) :
                    Color.GRAY;
            dataSet.setColor(color);

            // Int results get whole-number labels and float results get time labels; any other
            // type leaves the chart's current formatters in place.
            if ("int".equals(history.resultType)) {
                dataSet.setValueFormatter(new IntValueFormatter());
                chart.getAxisLeft().setValueFormatter(new AxisIntValueFormatter());
            } else if ("float".equals(history.resultType)) {
                dataSet.setValueFormatter(new TimeValueFormatter());
                chart.getAxisLeft().setValueFormatter(new AxisTimeValueFormatter());
            }

            BarData data = new BarData(dataSet);

            chart.setDescription(null);
            chart.setData(data);
            chart.getAxisRight().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            // The formatter captures this binding's values list and dateFormat, so each rebind
            // installs a new one for the new history.
            chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Rounds the axis value to the nearest bar index and clamps negatives to 0:
                    // 1.4 gives index 1, the second date, and -0.3 gives index 0; indexes past the
                    // last bar get an empty label.
                    int index = Math.max(0, Math.round(value));


                    if (index < values.size()) {
                        return dateFormat.format(values.get(index).first);
                    } else {
                        return "";
                    }
                }
            });
            // Forces a redraw so the chart shows the newly set data and formatters.
            chart.invalidate();
        }
    }

    private static class ActivityDataQuery {

        /**
         * Column order here must match the fixed indexes in fromCursor.
         */
        static String[] PROJECTION = new String[]{
                "activity_data_id",
                "activity_data_activity_item_id",
                "activity_data_appearance_id",
                "activity_data_appearance_date_string",
                "activity_data_at_time",
                "activity_data_title",
                "activity_data_result_key",
                "activity_data_result_type",
                "activity_data_result_float",
                "activity_data_result_int",
                "activity_data_result_string",
                "activity_data_properties_json"
        };

        /**
         * Reads every column by position 0 to 11, so reordering PROJECTION means changing these
         * indexes too.
         */
        private static ActivityData fromCursor(Cursor cursor) {
            ActivityData activityData = new ActivityData();

            activityData.activityDataId = cursor.getLong(0);
            activityData.activityItemId = cursor.getLong(1);
            activityData.appearanceId = cursor.getLong(2);
            activityData.appearanceDateString = cursor.getString(3);
            activityData.atTimeMillis = cursor.getLong(4);
            activityData.title = cursor.getString(5);
            activityData.resultKey = cursor.getString(6);
            activityData.resultType= cursor.getString(7);
            activityData.resultFloat = cursor.getFloat(8);
            activityData.resultInt = cursor.getInt(9);
            activityData.resultString = cursor.getString(10);
            activityData.setPropertiesJsonString(cursor.getString(11));

            return activityData;
        }
    }
}
