/*
 * Extends ListAdapter with a header count, a view for each header and the number of items under
 * each header.
 */
package com.zentetec.android.zentetec.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	public abstract int getNumHeaders();

	public abstract View getHeaderView(int section, View convertView,
			ViewGroup parent);

	public abstract int getCountForHeader(int header);

}
