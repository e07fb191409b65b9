/*
 * Loads sponsor placements for a given placement from the content resolver and turns them into UI,
 * either as an adapter or as a vertical LinearLayout of rows. Both paths send taps to
 * onSponsorClicked, which logs a click event and opens the sponsor's link.
 * reportSponsorImpressions logs one view event per placement. Each public method queries afresh
 * through getSponsorPlacements, and nothing is cached between calls.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.repository.SponsorPlacementQuery;
import com.zentetec.android.zentetec.repository.common.Repository;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsorProvider {

	/**
	 * Builds a new query and repository on every call, so results reflect the provider's contents
	 * at that moment.
	 */
	public List<SponsorPlacement> getSponsorPlacements(Context context, SponsorPlacement.Placement placement) {
		SponsorPlacementQuery query = new SponsorPlacementQuery(placement);
		return query.run(new Repository(context.getContentResolver()));
	}
	
	public SponsorAdapter createAdapter(final Activity activity, SponsorPlacement.Placement placement) {
		SponsorAdapter sponsorAdapter = new SponsorAdapter();

		sponsorAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener<SponsorPlacement>() {
			@Override
			public void onItemClick(SponsorPlacement item, int position) {
				onSponsorClicked(activity, item);
			}
		});
		
		// Items are loaded once here; nothing in this class refreshes the adapter when the data
		// changes.
		sponsorAdapter.updateItems(getSponsorPlacements(activity, placement));

		return sponsorAdapter;
	}

	public View createView(final Activity activity, SponsorPlacement.Placement placement) {
		final LinearLayout container = new LinearLayout(activity);

		container.setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inflater = LayoutInflater.from(activity);

		for (final SponsorPlacement sponsorPlacement : getSponsorPlacements(activity, placement)) {
			View view = inflater.inflate(R.layout.item_sponsor, container, false);

			SponsorAdapter.SponsorView viewHolder = new SponsorAdapter.SponsorView(view);
			// Position 0 and a null adapter are enough because SponsorView's binding reads only
			// the item.
			viewHolder.onBindViewHolder(sponsorPlacement, 0, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSponsorClicked(activity, sponsorPlacement);
				}
			});
			
			container.addView(view);
		}
		
		return container;
	}

	/**
	 * Placements with an empty target link ignore the tap and log nothing. For sponsor title T at
	 * placement P, the event has category "sponsor:T" and action "sponsor:T:click:P", and both
	 * values also go in the info map.
	 */
	private void onSponsorClicked(Activity activity, SponsorPlacement sponsorPlacement) {
		if (!TextUtils.isEmpty(sponsorPlacement.sponsor.targetLinkUrl)) {
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("sponsor", sponsorPlacement.sponsor.title);
			eventInfo.put("placement", sponsorPlacement.placement.toString());
			((USAHMobileCoachApplication)activity.getApplication()).getAnalytics().trackEvent("sponsor:" + sponsorPlacement.sponsor.title, "sponsor:" + sponsorPlacement.sponsor.title + ":click:" + sponsorPlacement.placement.toString(), eventInfo);

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsorPlacement.sponsor.targetLinkUrl)));
		}
	}
	
	/**
	 * Logs every placement the query returns on each call, with action "sponsor:T:view:P". How
	 * often impressions are counted depends on how often callers invoke this.
	 */
	public void reportSponsorImpressions(Activity activity, SponsorPlacement.Placement placement) {
		for (SponsorPlacement sponsorPlacement : getSponsorPlacements(activity, placement)) {
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("sponsor", sponsorPlacement.sponsor.title);
			eventInfo.put("placement", sponsorPlacement.placement.toString());
			((USAHMobileCoachApplication)activity.getApplication()).getAnalytics().trackEvent("sponsor:" + sponsorPlacement.sponsor.title, "sponsor:" + sponsorPlacement.sponsor.title + ":view:" + sponsorPlacement.placement.toString(), eventInfo);
		}
	}
}
