/*
 * Receives the list that one asynchronous query run produced.
 */
package com.zentetec.android.zentetec.repository.common;

import java.util.List;

public interface QueryCallbacks <T extends Entity> {
	void onQueryResult(List<T> results);
}
