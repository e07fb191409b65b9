/*
 * Runs a Query on the worker thread of AsyncQueryHandler and hands the mapped results to a
 * callback when the cursor comes back.
 */
package com.zentetec.android.zentetec.repository.common;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public class AsyncQuery<T extends Entity> extends AsyncQueryHandler {
	private QueryCallbacks<T> mCallbacks;
	private Query<T>          mQuery;

	public AsyncQuery(ContentResolver cr, QueryCallbacks<T> callbacks) {
		super(cr);
		mCallbacks = callbacks;
	}

	public void runQuery(Query<T> query) {
		// Kept so that onQueryComplete can map the cursor with this same query's readFromCursor.
		mQuery = query;

		startQuery(0,
				null,
				query.getUri(),
				query.getProjection(),
				query.getSelection(),
				query.getSelectionArgs(),
				query.getOrderBy());
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// getResultsFromCursor maps every row and closes the cursor, and both happen only when a
		// callback was given.
		if(mCallbacks != null)
			mCallbacks.onQueryResult(mQuery.getResultsFromCursor(cursor));
	}
}
