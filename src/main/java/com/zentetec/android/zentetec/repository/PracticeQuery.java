/*
 * Builds an unfiltered, unsorted query for practices and maps each cursor row onto a Practice,
 * reading columns by their position in the projection.
 */
package com.zentetec.android.zentetec.repository;

import android.database.Cursor;

import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.repository.common.Query;

public class PracticeQuery extends Query<Practice> {
	public PracticeQuery() {
		super(Practice.CONTENT_URI);

		// readFromCursor reads indexes 0 to 6 in this order, so the two must be changed together.
		setProjection(new String[]{
			"practice_id",
			"coach_id",
			"category_id",
			"category_name",
			"practice_title",
			"share_url",
			"total_pages"
		});
	}

	@Override
	public Practice readFromCursor(Cursor c) {
		Practice practice = new Practice();
		practice.practiceId = c.getLong(0);
		practice.coachId = c.getLong(1);
		practice.categoryId = c.getInt(2);
		practice.category = c.getString(3);
		practice.title = c.getString(4);
		practice.shareUrl = c.getString(5);
		practice.totalPages = c.getInt(6);
		return practice;
	}
}
