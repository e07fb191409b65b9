/*
 * Base RecyclerView adapter that serves items from either an array or a list and creates holders
 * through a subclass hook that is handed a ready inflater. Each bound holder receives its item,
 * its position and the shared click listener. The adapter also keeps a set of selected positions
 * that holders can query while binding.
 */
package com.zentetec.android.zentetec.widget;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerArrayAdapter<T, VH extends RecyclerArrayViewHolder<T>> extends RecyclerView.Adapter<VH> {

    /**
     * When both the array and the list are set, the array decides the count and the bound items;
     * passing null to the array overload falls back to the list.
     */
    private T[] items;
    private List<T> itemsList;
    private OnItemClickListener<T> listener;

    /**
     * Selection is keyed by adapter position, so replacing the items neither moves nor clears it.
     */
    private SparseBooleanArray selectedItems;

    public RecyclerArrayAdapter() {
        this.selectedItems = new SparseBooleanArray();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
        // Rebinding is needed because holders only receive the listener in onBindViewHolder.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.length;
        }
        if (itemsList != null) {
            return itemsList.size();
        }
        return 0 ;
    }

    public void updateItems(T[] items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void updateItems(List<T> items) {
        this.itemsList = items;
        this.notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return onCreateViewHolder(parent, viewType, inflater);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        T item = null;
        if (items != null) {
            item = items[position];
        } else if (itemsList != null) {
            item = itemsList.get(position);
        }
        holder.bindItem(item, position, this);
        holder.setOnItemClickListener(listener);
    }

    public void addSelection(int position) {
        selectedItems.put(position, true);
        this.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        this.notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        // Positions that were never added read as false.
        return selectedItems.get(position);
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater);

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }
}
