/*
 * Implements a ContentProvider over one SQLite database: the last path segment of a URI names the
 * table, and an optional distinct query parameter names a column. onCreate creates the helper once
 * and caches the content resolver, and later queries and writes go straight to that helper's
 * database. Queries register their URI for change notifications, while writes notify observers
 * only when shouldNotifyOnOperation returns true. Bulk inserts and batches each run inside one
 * transaction.
 */
package com.zentetec.android.zentetec.provider.common;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * ContentProvider for entities that are in an SQLite database.
 *
 * Subclasses need to implement the {@link #createSQLiteOpenHelper} function to create the
 * SQLiteOpenHelper.
 *
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    public static Uri CONTENT_URI(String authority, String table) {
        return Uri.parse("content://" + authority).buildUpon().appendPath(table).build();
    }

    public static Uri DISTINCT_CONTENT_URI(String authority, String table, String column) {
        return CONTENT_URI(authority, table).buildUpon()
                .appendQueryParameter("distinct", column)
                .build();
    }

    private SQLiteOpenHelper mDatabaseHelper;
    private ContentResolver mResolver;
    private boolean mUseInMemoryDatabase;

    /**
     * This flag takes effect only if set before onCreate, since the helper is created there once
     * and receives it.
     */
    public void setUseInMemoryDatabase(boolean useInMemoryDatabase) {
        mUseInMemoryDatabase = useInMemoryDatabase;
    }

    protected abstract String getApplicationId();

    protected abstract SQLiteOpenHelper createSQLiteOpenHelper(Context context,
            boolean useInMemoryDatabase);

    /**
     * The default false means insert, update, delete and bulkInsert notify nothing; queries still
     * register their notification URI.
     */
    protected boolean shouldNotifyOnOperation() {
        return false;
    }

    @Override
    public boolean onCreate() {
        // Synchronized with null checks so a repeated onCreate keeps the existing helper and
        // resolver. Returning true does not open the database; SQLiteOpenHelper opens it on the
        // first read or write.
        synchronized(this) {
            if (mDatabaseHelper == null) {
                mDatabaseHelper = createSQLiteOpenHelper(getContext(), mUseInMemoryDatabase);
            }
            Context context = getContext();
            if (mResolver == null && context != null) {
                mResolver = context.getContentResolver();
            }
            return true;
        }
    }

    public String getTable(Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * Returns null when the URI has no distinct parameter.
     */
    public String getDistinctColumn(Uri uri) {
        return uri.getQueryParameter("distinct");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getApplicationId() + '.' + getTable(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(getTable(uri), projection,
                selection, selectionArgs, getDistinctColumn(uri), null, sortOrder);
        if (cursor != null) {
            // Lets the cursor learn of changes when notifyChange is called on this URI.
            cursor.setNotificationUri(mResolver, uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int res = mDatabaseHelper.getWritableDatabase().update(getTable(uri), values, selection,
                selectionArgs);
        if (shouldNotifyOnOperation()) {
            mResolver.notifyChange(uri, null);
        }
        return res;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int res = mDatabaseHelper.getWritableDatabase().delete(getTable(uri), selection,
                selectionArgs);
        if (shouldNotifyOnOperation()) {
            mResolver.notifyChange(uri, null);
        }
        return res;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id returned by insert is dropped, and the caller gets back the URI it passed in.
        mDatabaseHelper.getWritableDatabase().insert(getTable(uri), null, values);
        if (shouldNotifyOnOperation()) {
            mResolver.notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // All rows share one transaction and commit together. An exception skips
        // setTransactionSuccessful, so endTransaction rolls back every insert.
        db.beginTransaction();
        try {
            for (ContentValues contentValues : values) {
                db.insert(table, null, contentValues);
            }
            db.setTransactionSuccessful();

            if (shouldNotifyOnOperation()) {
                mResolver.notifyChange(uri, null);
            }

            // This is the count of rows passed in, not of rows actually inserted.
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Each operation receives the earlier results so it can refer back to them. It runs
            // through this provider's own methods on the same writable database, so it joins this
            // transaction. If any operation throws, endTransaction rolls back the whole batch.
            final int n = operations.size();
            ContentProviderResult[] results = new ContentProviderResult[n];
            for (int offset = 0; offset < n; offset++) {
                results[offset] = operations.get(offset).apply(this, results, offset);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

}
