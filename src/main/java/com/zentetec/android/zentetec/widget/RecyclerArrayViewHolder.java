/*
 * Base holder that remembers the item and position it was last bound to, and reports them to the
 * adapter's click listener when the item view is tapped.
 */
package com.zentetec.android.zentetec.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerArrayViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    private T item;
    /**
     * Position as of the last bind; a click reports this value even if the items have moved since
     * without a rebind.
     */
    private int position;
    private RecyclerArrayAdapter.OnItemClickListener<T> listener;

    public RecyclerArrayViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnItemClickListener(RecyclerArrayAdapter.OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void bindItem(T item, int position, RecyclerArrayAdapter<T, ?> adapter) {
        this.item = item;
        this.position = position;
        onBindViewHolder(item, position, adapter);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(item, position);
        }
    }

    public abstract void onBindViewHolder(T item, int position, RecyclerArrayAdapter<T, ?> adapter);
}
