/*
 * Builds a content query for notification rows sorted newest first, and turns each cursor row into
 * a Notification object.
 */
package com.zentetec.android.zentetec.repository;

import android.database.Cursor;

import com.zentetec.android.zentetec.model.Notification;
import com.zentetec.android.zentetec.repository.common.Query;

import java.util.Date;

public class NotificationQuery extends Query<Notification> {
	public NotificationQuery() {
		super(Notification.CONTENT_URI);

		// The order of these columns sets the indexes that readFromCursor reads, so adding or
		// moving a column needs the same change there.
		setProjection(new String[]{
			"message",
			"date",
			"url",
			"content_type",
			"content_section",
			"content_category",
			"content_id",
			"status"
		});

		// Passing false gives the sort clause "date DESC".
		addOrderBy("date", false);
	}

	@Override
	public Notification readFromCursor(Cursor c) {
		Notification notification = new Notification();
		notification.message = c.getString(0);
		// The stored long is taken as milliseconds since the epoch, which is what Date(long)
		// expects.
		notification.date = new Date(c.getLong(1));
		notification.url = c.getString(2);
		notification.contentType = c.getInt(3);
		notification.contentSection = c.getString(4);
		notification.contentCategory = c.getString(5);
		notification.contentId = c.getLong(6);
		notification.status = c.getInt(7);
		return notification;
	}
}
