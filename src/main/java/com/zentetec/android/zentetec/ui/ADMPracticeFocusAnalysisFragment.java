/*
 * Compares a practice's drill content with the benchmark focus mix for an age group, and shows the
 * result as a sentence, two pie charts and a list. Two loaders run in a fixed chain: onResume
 * starts the practice-object query, whose rows are tallied into per-focus counts, and only when
 * that finishes is the benchmark query started. Benchmark rows become the target focuses, actual
 * percentages are derived from the counts for those same focuses, and updateViews fills the header
 * views and the list. Header and list share one RecyclerView through a sectioned adapter.
 */
package com.zentetec.android.zentetec.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.AgeGroup;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeFocus;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;
import com.zentetec.android.zentetec.widget.SectionedRecyclerAdapter;
import com.zentetec.android.zentetec.widget.SingleViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Benchmark analysis fragment, for analyzing adherence to USA Hockey ADM practice focus
 * recommendations.
 */
public class ADMPracticeFocusAnalysisFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys under which newInstance stores the Parcels-wrapped practice and age group that
     * onCreate reads back.
     */
    public static final String ARG_PRACTICE = "practice";
    public static final String ARG_AGE_GROUP = "age_group";

    // Colors for charts; index pairs w/ position in result-set
    private int[] mChartColors;

    // Data models
    private Practice mPractice;
    private AgeGroup mAgeGroup;
    /**
     * Number of practice-object rows per focus id from the first query; duplicate ids are tallied,
     * so rows with ids 3, 3, 5 give {3=2, 5=1}.
     */
    private Map<Long, Integer> mCountsByFocusId;
    /**
     * Benchmark focuses in query order; their row positions fix chart colors, and
     * calculateActualFocuses builds one actual entry per target in the same order.
     */
    private List<Focus> mTargetFocuses;
    private List<Focus> mActualFocuses;

    // Adapters
    private FocusAdapter mAdapter;

    // Views
    private TextView mRecommendation;
    private PieChart mChartTarget;
    private PieChart mChartActual;

    /**
     * Loader ids; onLoadFinished dispatches on them, and completion of the first query starts the
     * second.
     */
    private static final int QUERY_PRACTICE_OBJECT_FOCUSES = 1;
    private static final int QUERY_BENCHMARK_FOCUSES = 2;

    /**
     * Use this factory rather than the empty constructor, since onCreate reads both models from
     * the arguments set here and has nothing to read otherwise.
     */
    public static ADMPracticeFocusAnalysisFragment newInstance(Practice practice, AgeGroup ageGroup) {
        ADMPracticeFocusAnalysisFragment fragment = new ADMPracticeFocusAnalysisFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRACTICE, Parcels.wrap(practice));
        args.putParcelable(ARG_AGE_GROUP, Parcels.wrap(ageGroup));
        fragment.setArguments(args);
        return fragment;
    }

    public ADMPracticeFocusAnalysisFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the models from the arguments, which exist only when the fragment was built by
        // newInstance; fragment arguments are kept when the system recreates the fragment.
        mPractice = Parcels.unwrap(getArguments().getParcelable(ARG_PRACTICE));
        mAgeGroup = Parcels.unwrap(getArguments().getParcelable(ARG_AGE_GROUP));

        mAdapter = new FocusAdapter();
        mCountsByFocusId = new HashMap<>();
        mTargetFocuses = new ArrayList<>();
        mActualFocuses = new ArrayList<>();
        // An index in this array matches a target focus's row position in the benchmark query;
        // focuses past the fourth fall back to gray in onLoadFinished.
        mChartColors = new int[]{
                getResources().getColor(R.color.usah_blue),
                getResources().getColor(R.color.usah_red),
                Color.RED,
                Color.GRAY
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_at_shot_overview, container, false);

        RecyclerView overviewList = (RecyclerView) fragmentView.findViewById(R.id.at_shot_overview_recycler);
        overviewList.setHasFixedSize(true);
        overviewList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The header is one bound view; its bind step captures the recommendation text and both
        // charts so updateViews can write to them.
        SingleViewRecyclerAdapter headerAdapter = new SingleViewRecyclerAdapter(R.layout.header_adm_practice_focus_analysis) {
            @Override
            protected void onBindView(View view) {
                mRecommendation = (TextView) view.findViewById(R.id.adm_practice_focus_analysis_recommendation);
                mChartTarget = (PieChart) view.findViewById(R.id.adm_practice_focus_analysis_chart_target);
                mChartActual = (PieChart) view.findViewById(R.id.adm_practice_focus_analysis_chart_actual);
            }
        };
        // Header first, then one row per target focus from mAdapter.
        overviewList.setAdapter(new SectionedRecyclerAdapter(headerAdapter, mAdapter));

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarting rather than initializing makes every resume rerun both queries and rebuild
        // all views from fresh data.
        getLoaderManager().restartLoader(QUERY_PRACTICE_OBJECT_FOCUSES, null, this);

        USAHMobileCoachApplication app = (USAHMobileCoachApplication) getActivity().getApplication();
        app.getAnalytics().trackPage(getActivity(), "adm", "adm_practice_analysis", null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case QUERY_PRACTICE_OBJECT_FOCUSES: {
                // This practice's objects joined to their focuses, ordered by object position;
                // only the focus id column is read.
                return new CursorLoader(getActivity(), PracticeObject.CONTENT_JOIN_FOCUSES_URI,
                        PracticeObjectQuery.PROJECTION, "practice_object_practice_id=?",
                        new String[]{Long.toString(mPractice.practiceId)}, "practice_object_position");
            }
            case QUERY_BENCHMARK_FOCUSES: {
                // Benchmark percentages for the chosen age group, ordered by focus id, so row
                // position and therefore color follow focus id order.
                return new CursorLoader(getActivity(), PracticeFocus.CONTENT_JOIN_BENCHMARKS_URI,
                        FocusQuery.PROJECTION, "benchmark_focus_age_group_id=?",
                        new String[]{Long.toString(mAgeGroup.ageGroupId)}, "focus_id");
            }
        }
        // Any other id yields no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case QUERY_PRACTICE_OBJECT_FOCUSES: {
                // Cleared first so a rerun from onResume counts only the current rows.
                mCountsByFocusId.clear();

                // A null or empty cursor leaves the map empty; the benchmark query is still
                // started, and every actual percentage then comes out 0.
                if (data != null && data.moveToFirst()) {
                    do {
                        long focusId = data.getLong(PracticeObjectQuery.FOCUS_ID);
                        int count = 0;
                        // A missing key starts at zero, so the first row for a focus stores 1 and
                        // each later row adds 1.
                        if (mCountsByFocusId.containsKey(focusId)) {
                            count = mCountsByFocusId.get(focusId);
                        }
                        mCountsByFocusId.put(focusId, ++count);
                    } while (data.moveToNext());
                }
                // Now query for benchmark focuses on which to base comparison
                getLoaderManager().restartLoader(QUERY_BENCHMARK_FOCUSES, null, this);
                break;
            }
            case QUERY_BENCHMARK_FOCUSES: {
                // Cleared so repeated loads replace the targets instead of appending to them.
                mTargetFocuses.clear();

                if (data != null && data.moveToFirst()) {
                    do {
                        Focus focus = new Focus();
                        focus.focusId = data.getLong(FocusQuery.FOCUS_ID);
                        focus.name = data.getString(FocusQuery.NAME);
                        focus.description = data.getString(FocusQuery.DESCRIPTION);
                        focus.percentage = data.getFloat(FocusQuery.PERCENTAGE);

                        // Match colors to respective positions
                        if (mChartColors.length > data.getPosition()) {
                            // Row position 0 takes the first color, 1 the second, and so on; with
                            // four colors, a fifth benchmark row at position 4 gets gray.
                            focus.color = mChartColors[data.getPosition()];
                        } else {
                            focus.color = Color.GRAY;
                        }

                        mTargetFocuses.add(focus);
                    } while (data.moveToNext());
                }

                // Now calculate actuals and update views
                mActualFocuses = calculateActualFocuses();
                // Actuals are rebuilt from the freshly loaded targets before the views read either
                // list.
                updateViews();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds {@link Focus} list that reflects the actual focuses for this practice.
     */
    private List<Focus> calculateActualFocuses() {
        // The total also includes counts for focus ids that have no benchmark row, so actual
        // percentages can sum to less than 100.
        int total = 0;
        for (Long focusId : mCountsByFocusId.keySet()) {
            total += mCountsByFocusId.get(focusId);
        }

        List<Focus> actuals = new ArrayList<>();

        for (Focus focus : mTargetFocuses) {
            float percentage = 0;
            // Example: counts {3=2, 5=1} give total 3, so focus 3 gets 100 * 2 / 3 ≈ 66.7 and a
            // target with no rows gets 0; when nothing was counted the key check fails for every
            // focus, so no division by zero occurs.
            if (mCountsByFocusId.containsKey(focus.focusId)) {
                percentage = 100 * ((float) mCountsByFocusId.get(focus.focusId) / (float) total);
            }

            // Create new results to keep model separated
            Focus actual = new Focus();
            actual.focusId = focus.focusId;
            actual.name = focus.name;
            actual.description = focus.description;
            actual.percentage = percentage;
            actual.color = focus.color;
            actuals.add(actual);
        }
        return actuals;
    }

    /**
     * Writes into the header views captured by the header's bind step, and hands the targets, not
     * the actuals, to the list, so list rows show benchmark percentages.
     */
    private void updateViews() {
        mRecommendation.setText(buildRecommendationSentence());
        updateChart(mTargetFocuses, mChartTarget);
        updateChart(mActualFocuses, mChartActual);
        mAdapter.updateItems(mTargetFocuses);
    }

    /**
     * Returns a variable-specific sentence, describing this practice's adherence to USAH ADM
     * recommendations.
     */
    private String buildRecommendationSentence() {
        // First check for complete absence of content
        float totalActual = 0;
        // A sum under 1 means practically no practice content matched any benchmark focus, as with
        // an empty practice whose actuals are all 0.
        for (Focus focus : mActualFocuses) {
            totalActual += focus.percentage;
        }
        if (totalActual < 1) {
            return getString(R.string.adm_practice_focus_analysis_recommendation_missing_content);
        }

        // Map differential between actual focuses and their target values, by focus IDs
        Map<Long, Float> differentials = new HashMap<>();

        // Determine which focuses, if any, are outside acceptable deviance
        float totalDeviance = 0;
        boolean isWithinAcceptableFocusDeviance = true;

        for (Focus target : mTargetFocuses) {
            // calculateActualFocuses creates one actual per target, so a match is found; the
            // placeholder would count as 0 percent.
            Focus actual = new Focus();
            for (Focus focus : mActualFocuses) {
                if (focus.focusId == target.focusId) {
                    actual = focus;
                    break;
                }
            }

            // Positive deviance means more time than the benchmark on this focus; e.g. actual 60
            // against target 50 gives +10.
            float deviance = actual.percentage - target.percentage;
            differentials.put(target.focusId, deviance);
            totalDeviance += Math.abs(deviance);

            // If any individual focus deviates from its target by more than 5 percentage points, it is flagged
            if (isWithinAcceptableFocusDeviance && Math.abs(deviance) > 5) {
                isWithinAcceptableFocusDeviance = false;
            }
        }

        // Finds the focus furthest below its target; the strict comparison keeps the first one
        // seen on ties, in HashMap iteration order.
        long minFocusId = 0;
        float minDeviance = 0;
        boolean hasMin = false;
        for (long focusId : differentials.keySet()) {
            if (!hasMin || differentials.get(focusId) < minDeviance) {
                minDeviance = differentials.get(focusId);
                minFocusId = focusId;
            }
            hasMin = true;
        }

        // Likewise finds the focus furthest above its target.
        long maxFocusId = 0;
        float maxDeviance = 0;
        boolean hasMax = false;
        for (long focusId : differentials.keySet()) {
            if (!hasMax || differentials.get(focusId) > maxDeviance) {
                maxDeviance = differentials.get(focusId);
                maxFocusId = focusId;
            }
            hasMax = true;
        }

        // Checks run in order: a total absolute deviance of at most 1 point wins first, then all
        // focuses within 5 points; e.g. actuals 60/40 against targets 50/50 give +10 and -10,
        // total 20, so neither applies and the sentence names the -10 focus as most below and the
        // +10 focus as most above.
        if (totalDeviance <= 1) {
            // No focuses deviated more than an acceptable rate overall; whole practice is accepted
            return getString(R.string.adm_practice_focus_analysis_recommendation_acceptable_total);
        } else if (isWithinAcceptableFocusDeviance) {
            // No focuses deviated more than an acceptable rate; individual focuses are accepted
            return getString(R.string.adm_practice_focus_analysis_recommendation_acceptable_focuses);
        }

        // Default rule: deviance regulations are violated; recommend decreasing most above + increasing most below values
        String mostBelow = "";
        String mostAbove = "";
        for (Focus focus : mActualFocuses) {
            if (focus.focusId == minFocusId) {
                mostBelow = focus.name;
            }
        }
        for (Focus focus : mActualFocuses) {
            if (focus.focusId == maxFocusId) {
                mostAbove = focus.name;
            }
        }

        // Arguments are the most-below name, then the most-above name, so the string resource's
        // placeholders must take them in that order.
        return String.format(Locale.US, getString(R.string.adm_practice_focus_analysis_recommendation_more_less), mostBelow, mostAbove);
    }

    /**
     * Builds one slice per focus in list order with that focus's color, so both charts color each
     * focus the same way.
     */
    private void updateChart(List<Focus> dataSource, PieChart chart) {
        final List<Integer> setColors = new ArrayList<>();
        final List<PieEntry> yEntries = new ArrayList<>();
        for (int i = 0; i < dataSource.size(); i++) {
            Focus focus = dataSource.get(i);
            // The entry's data tag is its index in the list.
            yEntries.add(new PieEntry(focus.percentage, yEntries.size()));
            setColors.add(focus.color);
        }

        final PieDataSet pieDataSet;
        pieDataSet = new PieDataSet(yEntries, null);
        // Values are already percentages; the custom formatter hides labels on zero slices.
        pieDataSet.setValueFormatter(new FocusPercentFormatter());
        pieDataSet.setValueTextColor(Color.WHITE);
        pieDataSet.setColors(setColors);

        PieData data = new PieData(pieDataSet);
        chart.setData(data);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDescription(null);
        chart.setDrawHoleEnabled(false);
        // invalidate makes the chart redraw with the new data.
        chart.invalidate();
    }

    /**
     * Class for representing the training focuses represented by specific
     * colors and percentages.
     */
    private static class Focus {
        /**
         * Target and actual entries share this type; percentage is on a 0–100 scale and color
         * comes from the target's row position.
         */
        long focusId;
        String name;
        String description;
        float percentage;
        @ColorInt
        int color;
    }

    /**
     * Row holder for one focus: name, description, rounded percentage and a swatch in the chart
     * color.
     */
    private static class FocusView extends RecyclerArrayViewHolder<Focus> {

        private TextView title;
        private TextView description;
        private TextView percentage;
        private View color;

        FocusView(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_adm_practice_focus_analysis_focus_title);
            description = (TextView) itemView.findViewById(R.id.item_item_adm_practice_focus_analysis_focus_description);
            percentage = (TextView) itemView.findViewById(R.id.item_adm_practice_focus_analysis_focus_percentage);
            color = itemView.findViewById(R.id.item_item_adm_practice_focus_analysis_focus_color);
        }

        @Override
        public void onBindViewHolder(Focus item, int position, RecyclerArrayAdapter<Focus, ?> adapter) {
            title.setText(item.name);
            description.setText(item.description);
            // Rounds to a whole percent, e.g. 66.7 becomes "67%".
            percentage.setText(String.format(Locale.US, "%1.0f%%", item.percentage));
            color.setBackgroundColor(item.color);
        }
    }

    /**
     * Supplies FocusView rows inflated from the focus item layout; updateViews replaces its items
     * with the target list.
     */
    private static class FocusAdapter extends RecyclerArrayAdapter<Focus, ADMPracticeFocusAnalysisFragment.FocusView> {
        @Override
        public FocusView onCreateViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
            return new FocusView(inflater.inflate(R.layout.item_adm_practice_focus_analysis_focus, parent, false));
        }
    }

    /**
     * The column indexes below must match PROJECTION order; reordering one requires reordering the
     * other.
     */
    interface FocusQuery {
        String[] PROJECTION = new String[]{
                "focus_id",
                "focus_name",
                "focus_description",
                "benchmark_focus_percentage"
        };

        int FOCUS_ID = 0;
        int NAME = 1;
        int DESCRIPTION = 2;
        int PERCENTAGE = 3;
    }

    /**
     * Only each practice object's focus id is read, to tally the counts.
     */
    interface PracticeObjectQuery {
        String[] PROJECTION = new String[]{
                "focus_content_focus_id"
        };

        int FOCUS_ID = 0;
    }

    /**
     * Override PercentFormatter's behavior to not draw percentage text on charts for zero percentages.
     */
    private class FocusPercentFormatter extends PercentFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Zero-percent slices get an empty label; all others get the parent's percent text.
            if (value == 0) {
                return "";
            }
            return super.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        }
    }
}
