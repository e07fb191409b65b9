/*
 * Summarises the shots of one appearance. A CursorLoader reads every ActivityData row for the
 * appearance id, each row's JSON properties are parsed, and rows that carry both shotLocation and
 * shotResult are tallied by location into ShotSummary objects. The summaries are sorted by
 * location and handed to ShotSummaryAdapter, which a SectionedRecyclerAdapter combines with a
 * fixed header layout. The appearance is wrapped with Parceler into the arguments by newInstance
 * and unwrapped in onCreate, before the loader reads its appearanceId. The loader restarts on each
 * resume, so the table is rebuilt from the database each time the screen returns.
 */
package com.zentetec.android.zentetec.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityData;
import com.zentetec.android.zentetec.model.Appearance;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;
import com.zentetec.android.zentetec.widget.SectionedRecyclerAdapter;
import com.zentetec.android.zentetec.widget.SingleViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

public class ATShotOverviewFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String ARG_AT_APPEARANCE = "at_appearance";

    private Appearance mAppearance;

    /**
     * Created once in onCreate and kept across view recreation, so it keeps its last list of
     * summaries.
     */
    private ShotSummaryAdapter mAdapter;

    public static ATShotOverviewFragment newInstance(Appearance appearance) {
        ATShotOverviewFragment fragment = new ATShotOverviewFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_AT_APPEARANCE, Parcels.wrap(appearance));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the fragment to have been built through newInstance, which puts the appearance
        // in the arguments.
        mAppearance = Parcels.unwrap(getArguments().getParcelable(ARG_AT_APPEARANCE));
        mAdapter = new ShotSummaryAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_at_shot_overview, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.at_shot_overview_recycler);
        // Fixed size tells RecyclerView that changes to the items do not change the size of the
        // list view itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        SingleViewRecyclerAdapter headerAdapter = new SingleViewRecyclerAdapter(R.layout.header_at_shot_overview) {
            @Override
            protected void onBindView(View headerView) {
                // The header keeps the layout's default content.
            }
        };

        // Combines the static header adapter and the summary adapter into the single adapter the
        // list uses.
        SectionedRecyclerAdapter sectionedAdapter = new SectionedRecyclerAdapter(headerAdapter, mAdapter);
        recyclerView.setAdapter(sectionedAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Track page.
        USAHMobileCoachApplication app = (USAHMobileCoachApplication) getActivity().getApplication();
        app.getAnalytics().trackPage(getActivity(), "activity_tracker", "shot_analysis", null);

        // Restart loader.
        getLoaderManager().restartLoader(0, null, this);
    }

    interface ActivityDataQuery {
        String[] PROJECTION = new String[]{
                BaseColumns._ID,
                "activity_data_properties_json",
        };

        /**
         * Index of the JSON column in PROJECTION; _ID sits at 0.
         */
        int PROPERTIES_JSON = 1;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the rows whose activity_data_appearance_id matches this appearance, with no sort
        // order; sorting happens after the tally.
        return new CursorLoader(
                getActivity(),
                ActivityData.CONTENT_URI,
                ActivityDataQuery.PROJECTION,
                "activity_data_appearance_id=?",
                new String[]{ Long.toString(mAppearance.appearanceId) },
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Keyed by the rounded shot location, so each location gets exactly one summary.
        Map<Integer, ShotSummary> shotSummaryMap = new HashMap<>();
        // A null or empty cursor skips the whole block, so the adapter keeps whatever it showed
        // before.
        if (data != null && data.moveToFirst()) {
            do {
                ActivityData item = new ActivityData();
                item.setPropertiesJsonString(data.getString(ActivityDataQuery.PROPERTIES_JSON));

                if (item.properties.containsKey("shotLocation") && item.properties.containsKey("shotResult")) {
                    // The location comes back from the JSON as a double and is rounded to an int
                    // key, so 3.0 becomes 3.
                    int location = (int) Math.round((double)item.properties.get("shotLocation"));
                    String shotResult = (String) item.properties.get("shotResult");

                    ShotSummary summary = shotSummaryMap.get(location);
                    // The first shot at a location creates its summary with zero counts.
                    if (summary == null) {
                        summary = new ShotSummary(location);
                        shotSummaryMap.put(location, summary);
                    }

                    // Only Goal and Save results are counted. Any other result still creates its
                    // location's summary, which can then show zero shots.
                    if (shotResult.equals(ActivityData.ShotResult.Goal.toString())) {
                        summary.goals++;
                    } else if (shotResult.equals(ActivityData.ShotResult.Save.toString())) {
                        summary.saves++;
                    }
                }
            } while (data.moveToNext());

            // HashMap order is unspecified, so the values are copied and sorted by ascending
            // location: keys 5, 1, 3 are listed as 1, 3, 5.
            List<ShotSummary> summaries = new ArrayList<>(shotSummaryMap.values());
            Collections.sort(summaries, new Comparator<ShotSummary>() {
                @Override
                public int compare(ShotSummary a, ShotSummary b) {
                    return Integer.valueOf(a.location).compareTo(b.location);
                }
            });

            // Hands the sorted list to the adapter for display.
            mAdapter.updateItems(summaries);
        }
    }

    /**
     * Nothing to release, because the cursor's contents were copied into summaries and the adapter
     * holds no cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private static class ShotSummaryAdapter extends RecyclerArrayAdapter<ShotSummary, ShotSummaryView> {

        @Override
        public ShotSummaryView onCreateViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_at_shot_summary, parent, false);
            return new ShotSummaryView(view);
        }
    }

    private static class ShotSummaryView extends RecyclerArrayViewHolder<ShotSummary> {

        private TextView location;
        private TextView totalShots;
        private TextView goals;
        private TextView saves;
        private TextView savePercent;

        ShotSummaryView(View root) {
            super(root);
            location = (TextView) root.findViewById(R.id.item_at_shot_summary_location);
            totalShots = (TextView) root.findViewById(R.id.item_at_shot_summary_total_shots);
            goals = (TextView) root.findViewById(R.id.item_at_shot_summary_goals);
            saves = (TextView) root.findViewById(R.id.item_at_shot_summary_saves);
            savePercent = (TextView) root.findViewById(R.id.item_at_shot_summary_save_percent);
        }

        @Override
        public void onBindViewHolder(ShotSummary item, int position, RecyclerArrayAdapter<ShotSummary, ?> adapter) {
            // Locale.US keeps the digits and the decimal point the same whatever the device
            // locale.
            location.setText(String.format(Locale.US, "%d", item.location));
            totalShots.setText(String.format(Locale.US, "%d", item.totalShots()));
            goals.setText(String.format(Locale.US, "%d", item.goals));
            saves.setText(String.format(Locale.US, "%d", item.saves));
            // savePercent is a fraction shown with three decimals: 3 saves of 4 shots prints
            // 0.750.
            savePercent.setText(String.format(Locale.US, "%1.3f", item.savePercent()));
        }
    }

    /**
     * Counts for one location; the total number of shots is only goals plus saves.
     */
    public static class ShotSummary {
        int location;
        int goals;
        int saves;

        public ShotSummary(int location) {
            this.location = location;
            this.goals = 0;
            this.saves = 0;
        }

        public int totalShots() {
            return goals + saves;
        }

        public float savePercent() {
            // Returns 0 when there are no shots, avoiding a division by zero. Otherwise it divides
            // saves by the total as a float, so 1 save of 3 shots gives about 0.333.
            return totalShots() == 0 ? 0 : (float) saves / totalShots();
        }
    }
}
