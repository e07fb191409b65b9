/*
 * Wraps a ContentResolver to write entities and run queries, and offers Transaction to collect
 * deletes, inserts and updates that are applied as one batch. Each entity supplies its own URI and
 * ContentValues, which drive every write here. Query reads go through query, or through
 * getContentResolver for async runs.
 */
package com.zentetec.android.zentetec.repository.common;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the implementation of all interactions between the app and the
 * persistent data store.
 */
public class Repository {
	private ContentResolver mResolver;

	public Repository(ContentResolver resolver) {
		mResolver = resolver;
	}

	public void insert(Entity entity) {
		mResolver.insert(entity.getContentUri(), entity.toContentValues());
	}

	/**
	 * Converts all entities first, then sends them in one call to the first entity's URI, so the
	 * list should hold a single entity type. An empty list sends nothing.
	 */
	public void bulkInsert(List<? extends Entity> entities) {
		ContentValues[] values = new ContentValues[entities.size()];

		for(int i = 0; i < entities.size(); i++) {
			values[i] = entities.get(i).toContentValues();
		}

		if(entities.size() > 0)
			mResolver.bulkInsert(entities.get(0).getContentUri(), values);
	}

	/**
	 * RemoteException and OperationApplicationException are caught here and their stack traces
	 * printed; neither reaches the caller.
	 */
	public void applyBatch(String authority, ArrayList<ContentProviderOperation> operations){
		try {
			mResolver.applyBatch(authority, operations);
		} catch(RemoteException |
				OperationApplicationException e ) {
			e.printStackTrace();
		}
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	public ContentResolver getContentResolver() {
		return mResolver;
	}

	/**
	 * Performs a transaction composed of several operations, for a single
	 * authority.
	 */
	public static class Transaction {
		/**
		 * Operations are kept in the order they were added, which is the order applyBatch runs
		 * them in.
		 */
		private ArrayList<ContentProviderOperation> mOperations;

		public Transaction() {
			mOperations = new ArrayList<ContentProviderOperation>();
		}

		public Transaction delete(Uri uri) {
			mOperations.add(ContentProviderOperation.newDelete(uri).build());
			return this;
		}

		/**
		 * Deletes only the rows that match the criteria; the one-argument form deletes with no
		 * selection at all.
		 */
		public Transaction delete(Uri uri, Criteria criteria) {
			mOperations.add(ContentProviderOperation.newDelete(uri)
					.withSelection(criteria.getSelection(), criteria.getArguments())
					.build());
			return this;
		}

		public Transaction insert(Entity entity) {
			mOperations.add(ContentProviderOperation.newInsert(entity.getContentUri())
					.withValues(entity.toContentValues()).build());
			return this;
		}

		public Transaction insert(List<? extends Entity> entities) {
			for(Entity entity : entities) {
				insert(entity);
			}

			return this;
		}

		public Transaction insert(Entity[] entities) {
			for(Entity entity : entities) {
				insert(entity);
			}

			return this;
		}

		/**
		 * Writes all of the entity's content values into every row that the criteria match.
		 */
		public Transaction update(Entity entity, Criteria criteria) {
			mOperations.add(ContentProviderOperation.newUpdate(entity.getContentUri())
					.withValues(entity.toContentValues())
					.withSelection(criteria.getSelection(), criteria.getArguments())
					.build());

			return this;
		}

		/**
		 * The authority is taken from the first operation's URI, so all operations must target the
		 * same provider. An empty transaction does nothing.
		 */
		public void apply(Repository repo) {
			if(mOperations.size() > 0)
				repo.applyBatch(mOperations.get(0).getUri().getAuthority(), mOperations);
		}
	}
}
