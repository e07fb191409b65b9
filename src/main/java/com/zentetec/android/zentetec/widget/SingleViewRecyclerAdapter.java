/*
 * Adapter with at most one row, a single inflated layout whose content a subclass binds. The count
 * is 1 while visible and 0 when hidden, so hiding removes the row instead of leaving an empty
 * view.
 */
package com.zentetec.android.zentetec.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SingleViewRecyclerAdapter extends RecyclerView.Adapter<SingleViewRecyclerAdapter.ViewHolder> {

    private int layoutResourceId;
    private boolean visible;

    public SingleViewRecyclerAdapter(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
        this.visible = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Notifying makes the list, or an outer SectionedRecyclerAdapter observing this adapter,
        // recount; without it the row would not appear or disappear.
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(layoutResourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        this.onBindView(holder.getView());
    }

    @Override
    public int getItemCount() {
        return visible ? 1 : 0;
    }

    protected abstract void onBindView(View view);

    /**
     * Inner class, so each holder keeps a reference to the adapter that created it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
