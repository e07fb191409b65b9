package com.zentetec.android.zentetec.repository.common;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Defines a contract for a new entity type.
 */
public interface Entity {
	/**
	 * Each entity names the provider URI it is stored at and builds its own column values.
	 */
	Uri getContentUri();
	ContentValues toContentValues();
}
