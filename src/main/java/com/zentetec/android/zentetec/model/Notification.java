/*
 * Notification record held in the content provider's notifications table and carried through
 * parcels via its @Parcel wrapper. toContentValues turns the fields into column values for inserts
 * and updates, and STATUS_UNREAD and STATUS_READ are the values meant for the status field.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Notification implements Entity, ZenteTecContract.NotificationColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("notifications");
    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_READ = 2;
    public String message;
    /**
     * Starts at the epoch (time 0) rather than null, so toContentValues can call getTime on a
     * freshly built notification.
     */
    public Date date = new Date(0);
    public String url;
    public int contentType;
    public String contentSection;
    public String contentCategory;
    public long contentId;
    public int status;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("date", date.getTime());
        values.put("url", url);
        values.put("content_type", contentType);
        values.put("content_section", contentSection);
        values.put("content_category", contentCategory);
        values.put("content_id", contentId);
        values.put("status", status);
        return values;
    }
}
