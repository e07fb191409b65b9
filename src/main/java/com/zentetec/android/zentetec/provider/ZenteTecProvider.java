/*
 * Binds the generic SQLite content provider to this app's authority and its database helper, and
 * offers helpers that build table URIs under that authority, optionally with a distinct column.
 */
package com.zentetec.android.zentetec.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zentetec.android.zentetec.provider.common.SQLiteContentProvider;

public class ZenteTecProvider extends SQLiteContentProvider {

    public static final String AUTHORITY = "com.zentetec.android.zentetec.provider.ZenteTecProvider";

    public static Uri CONTENT_URI(String table) {
        return SQLiteContentProvider.CONTENT_URI(AUTHORITY, table);
    }

    public static Uri DISTINCT_CONTENT_URI(String table, String column) {
        return SQLiteContentProvider.DISTINCT_CONTENT_URI(AUTHORITY, table, column);
    }

    @Override
    protected String getApplicationId() {
        // Feeds the MIME type built by getType; for example, table video gives
        // vnd.android.cursor.dir/com.zentetec.android.zentetec.video.
        return "com.zentetec.android.zentetec";
    }

    @Override
    protected SQLiteOpenHelper createSQLiteOpenHelper(Context context, boolean inMemoryDatabase) {
        return new ZenteTecDatabase(context);
    }
}
