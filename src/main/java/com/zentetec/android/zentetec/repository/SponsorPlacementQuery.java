/*
 * Queries the sponsor placements of one placement kind and maps each row onto a SponsorPlacement
 * and its sponsor.
 */
package com.zentetec.android.zentetec.repository;

import android.database.Cursor;

import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.repository.common.Criteria;
import com.zentetec.android.zentetec.repository.common.Query;

public class SponsorPlacementQuery extends Query<SponsorPlacement> {
	public SponsorPlacementQuery(SponsorPlacement.Placement placement) {
		super(SponsorPlacement.CONTENT_URI);

		setProjection(new String[]{
			"sponsor_placement_id",
			"sponsor_placement_placement",
			"sponsor_placement_sponsor_id",
			"sponsor_placement_sponsor_title",
			"sponsor_placement_sponsor_detail",
			"sponsor_placement_sponsor_target_link_url",
			"sponsor_placement_sponsor_image_url"
		});

		// The enum constant's toString text is the value matched here, and readFromCursor turns it
		// back with valueOf, so both sides rely on the same name.
		setCriteria(Criteria.equals("sponsor_placement_placement", placement.toString()));
	}

	@Override
	public SponsorPlacement readFromCursor(Cursor c) {
		SponsorPlacement sponsorPlacement = new SponsorPlacement();
		sponsorPlacement.sponsorPlacementId = c.getLong(0);
		// valueOf throws IllegalArgumentException when the stored text names no Placement
		// constant.
		sponsorPlacement.placement = SponsorPlacement.Placement.valueOf(c.getString(1));

		// These writes go into the object already held in the sponsor field, so that field must be
		// non-null after construction.
		sponsorPlacement.sponsor.sponsorId = c.getLong(2);
		sponsorPlacement.sponsor.title = c.getString(3);
		sponsorPlacement.sponsor.detail = c.getString(4);
		sponsorPlacement.sponsor.targetLinkUrl = c.getString(5);
		sponsorPlacement.sponsor.imageUrl = c.getString(6);
		return sponsorPlacement;
	}
}
