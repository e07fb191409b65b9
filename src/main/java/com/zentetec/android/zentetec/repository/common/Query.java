/*
 * Holds the parts of one content provider query (URI, columns, filter and sort) and leaves it to a
 * subclass to turn a cursor row into an entity. run either executes the query at once through a
 * Repository and returns a list, or hands it to AsyncQuery for a background run with a callback.
 * Both paths end in getResultsFromCursor, which calls readFromCursor once per row.
 */
package com.zentetec.android.zentetec.repository.common;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a query operation for an entity.
 *
 * @param <T> The entity type.
 */
public abstract class Query<T extends Entity> {
	private Uri mUri;
	private String[] mProjection;
	/**
	 * Built up by addOrderBy, so the order of those calls is the sort priority.
	 */
	private StringBuilder mOrderBy;
	private String mDistinct;
	private Criteria mCriteria;

	public Query(Uri uri) {
		mUri = uri;
		mOrderBy = new StringBuilder();
	}

	public void setCriteria(Criteria criteria) {
		mCriteria = criteria;
	}

	public void setProjection(String[] projection){
		mProjection = projection;
	}

	public Criteria getCriteria() {
		return mCriteria;
	}

	public String getSelection(){
		if (mCriteria != null) {
			return mCriteria.getSelection();
		}
		// With no criteria, the selection is empty and comes with no arguments.
		return "";
	}

	public String[] getSelectionArgs(){
		if (mCriteria != null) {
			return mCriteria.getArguments();
		}
		return new String[]{};
	}

	public Uri getUri() {
		return mUri;
	}

	public String[] getProjection() {
		return mProjection;
	}

	public String getOrderBy() {
		return mOrderBy.toString();
	}

	/**
	 * For example, addOrderBy("date", false) followed by addOrderBy("title", true) gives "date
	 * DESC, title". Ascending adds no keyword and relies on SQL's default order.
	 */
	public void addOrderBy(String field, boolean ascending) {
		if(mOrderBy.length() > 0) {
			mOrderBy.append(", ");
		}

		mOrderBy.append(field);

		if(!ascending) {
			mOrderBy.append(" DESC");
		}
	}

	public String getDistinct() {
		return mDistinct;
	}

	public void setDistinct(String field) {
		mDistinct = field;
	}

	/**
	 * Called once per row with the cursor already on that row; subclasses read columns by index,
	 * so their indexes follow the projection order.
	 */
	public abstract T readFromCursor(Cursor c);

	/**
	 * Always returns a list, which is empty for a null or empty cursor. It closes any cursor it is
	 * given, so callers must not use the cursor afterwards.
	 */
	public List<T> getResultsFromCursor(Cursor c) {

		List<T> results = new ArrayList<T>();

		if (c != null) {
			if(c.moveToFirst()) {
				do {
					results.add(readFromCursor(c));
				} while(c.moveToNext());
			}
			c.close();
		}

		return results;
	}

	public List<T> run(Repository repo) {
		return getResultsFromCursor(
				repo.query(
					mUri,
					mProjection,
					getSelection(),
					getSelectionArgs(),
					getOrderBy()
				)
		);
	}

	public void run(Repository repo, QueryCallbacks<T> callbacks) {
		// A new handler is created on each call, so every async run keeps its own callback and
		// query.
		new AsyncQuery<T>(repo.getContentResolver(), callbacks).runQuery(this);
	}
}
