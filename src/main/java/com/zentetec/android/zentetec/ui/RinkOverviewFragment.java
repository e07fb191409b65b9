/*
 * Draws a practice's text objects as translucent, labelled regions over a rink layout. The
 * practice arrives through fragment arguments. onViewCreated, and every change notification on the
 * practice-object join URI, call updateRegions. updateRegions clears the region layout, queries
 * the practice's objects whose location id is not "0", and adds one view per object through
 * addRegion. The observer is registered in onResume and removed in onPause, so a change made while
 * the fragment is paused shows only after a later notification or a rebuilt view.
 */
package com.zentetec.android.zentetec.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.RinkLocation;
import com.zentetec.android.zentetec.model.TextObject;
import com.zentetec.android.zentetec.repository.PracticeObjectQuery;
import com.zentetec.android.zentetec.repository.common.Criteria;
import com.zentetec.android.zentetec.repository.common.Repository;

import org.parceler.Parcels;

public class RinkOverviewFragment extends Fragment {

    /**
     * Bundle key that newInstance writes the wrapped practice under and onCreate reads it back
     * from.
     */
    private static final String ARG_PRACTICE = "practice";

    private Practice mPractice;

    private PercentRelativeLayout mRegionLayout;
    private TextObjectContentObserver mObserver;

    /**
     * The practice is wrapped with Parceler because a Bundle can hold only Parcelables; onCreate
     * unwraps it from the same key.
     */
    public static RinkOverviewFragment newInstance(Practice practice) {
        RinkOverviewFragment fragment = new RinkOverviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRACTICE, Parcels.wrap(practice));
        fragment.setArguments(args);
        return fragment;
    }

    public RinkOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments() is
        // null and this line throws.
        mPractice = Parcels.unwrap(getArguments().getParcelable(ARG_PRACTICE));
        // One observer instance is kept so that onPause unregisters the same object that onResume
        // registered.
        mObserver = new TextObjectContentObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyForDescendants is false, so only notifications on this exact URI trigger a
        // refresh.
        getContext().getContentResolver().registerContentObserver(PracticeObject.CONTENT_JOIN_TYPES_URI, false, mObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rink_overview, container, false);
        // Kept so that updateRegions and addRegion can rebuild the regions without searching the
        // view tree again.
        mRegionLayout = (PercentRelativeLayout) v.findViewById(R.id.rink_overview_region_layout);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateRegions();
    }

    private void updateRegions() {
        // Clearing first means a refresh from the observer replaces the old regions instead of
        // stacking duplicates.
        mRegionLayout.removeAllViews();

        PracticeObjectQuery query = new PracticeObjectQuery(mPractice.practiceId);
        // Narrows the practice query with AND so that objects whose location id is the string "0"
        // get no region.
        query.setCriteria(Criteria.and(query.getCriteria(), Criteria.notEquals("text_object_location_id", "0")));
        for (PracticeObject practiceObject : query.run(new Repository(getActivity().getContentResolver()))) {
            // Assumes each matching object's media object is a TextObject; any other type makes
            // this cast throw.
            addRegion((TextObject) practiceObject.mediaObject);
        }
    }

    /**
     * Builds one region view sized and placed from the text object's rink location, tints it with
     * the location colour and labels it with the title. A text object with no rink location adds
     * nothing.
     */
    private void addRegion(TextObject textObject) {
        RinkLocation rinkLocation = textObject.getRinkLocation();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_rink_region, mRegionLayout, false);
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();

        if (rinkLocation == null) return;

        // Stored percentages are whole numbers, so 25 becomes a width fraction of 0.25; zero or
        // negative values keep whatever percentage item_rink_region declares.
        if (rinkLocation.percentWidth > 0) {
            info.widthPercent = ((float) rinkLocation.percentWidth) / 100;
        }
        if (rinkLocation.percentHeight > 0) {
            info.heightPercent = ((float) rinkLocation.percentHeight) / 100;
        }
        // These alignment flags are independent, so several rules can be added to the same region.
        if (rinkLocation.alignRight) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (rinkLocation.alignBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (rinkLocation.alignCenter) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        // Whatever alpha the location colour carries is replaced with 128 out of 255, making the
        // region about half transparent.
        view.setBackgroundColor(ColorUtils.setAlphaComponent(rinkLocation.color, 128));

        TextView textView = (TextView) view.findViewById(R.id.item_rink_region_title);
        textView.setText(textObject.title);

        // The changed params are set back explicitly so that the new percentages and rules apply
        // when the view is added.
        view.setLayoutParams(layoutParams);
        mRegionLayout.addView(view);
    }

    /**
     * new Handler() binds to the looper of the constructing thread, which is the main thread
     * because onCreate builds it, so onChange can safely touch views.
     */
    private class TextObjectContentObserver extends ContentObserver {

        public TextObjectContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateRegions();
        }

    }
}
