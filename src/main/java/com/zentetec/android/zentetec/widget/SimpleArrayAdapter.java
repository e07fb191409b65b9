/*
 * ListView-style ArrayAdapter base that inflates one layout per row and keeps a holder made by the
 * subclass in the row view's tag. When a row view is recycled, the holder is reused. Subclasses
 * build the holder from a freshly inflated view and fill it with the row's item.
 */
package com.zentetec.android.zentetec.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class SimpleArrayAdapter<T, V> extends ArrayAdapter<T> {

    private LayoutInflater mInflater;

    private int mLayoutResourceId;

    public SimpleArrayAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.mInflater = LayoutInflater.from(context);
        this.mLayoutResourceId = layoutResourceId;
    }

    public void updateItems(T[] ts) {
        // Replaces the contents instead of appending; ArrayAdapter notifies its observers on each
        // change unless notify-on-change is turned off.
        clear();
        addAll(ts);
    }

    public void updateItems(List<T> list) {
        clear();
        addAll(list);
    }

    public LayoutInflater getInflater() {
        return this.mInflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            holder = onCreateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view was inflated in the branch above, so its tag holds the holder that
            // was made for it.
            holder = (V) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    protected void bindView(int position, V holder) {
        onBindView(position, getItem(position), holder);
    }

    protected abstract V onCreateViewHolder(View view);

    protected abstract void onBindView(int position, T item, V vh);
}
