/*
 * Joins several RecyclerView adapters end to end into one list. A global position is mapped by
 * walking the sections in order and subtracting their counts; the section's index becomes the view
 * type, and the leftover offset is the position inside that section. One shared observer is
 * registered on every section, so a change in any section triggers a full refresh of the combined
 * adapter.
 */
package com.zentetec.android.zentetec.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public class SectionedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();
    private SectionedAdapterDataObserver observer = new SectionedAdapterDataObserver();

    public SectionedRecyclerAdapter() {

    }

    public SectionedRecyclerAdapter(RecyclerView.Adapter... adapters) {
        this();
        for (RecyclerView.Adapter adapter : adapters) {
            addAdapter(adapter);
        }
    }

    public void addAdapter(RecyclerView.Adapter adapter) {
        this.adapters.add(adapter);
        // Any section's change refreshes the combined list.
        adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public void removeAdapter(RecyclerView.Adapter adapter) {
        if (hasAdapter(adapter)) {
            // Stops the removed section from triggering refreshes here before it is dropped from
            // the list.
            if (adapter.hasObservers()) {
                adapter.unregisterAdapterDataObserver(observer);
            }
            this.adapters.remove(adapter);
            notifyDataSetChanged();
        }
    }

    public boolean hasAdapter(RecyclerView.Adapter adapter) {
        return adapters.contains(adapter);
    }

    // The view type is the index of the section adapter that owns the position.
    @Override
    public int getItemViewType(int position) {
        // Example with section sizes 1, 3 and 2: position 2 skips the first section (2 ≥ 1,
        // leaving 1), then 1 < 3, so the type is 1. Positions past the total fall back to 0.
        for (RecyclerView.Adapter adapter : adapters) {
            if (position < adapter.getItemCount()) {
                return adapters.indexOf(adapter);
            }
            position -= adapter.getItemCount();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The section receives its own index as the view type, so a section adapter sees 0, 1, 2
        // and so on rather than types it defines itself.
        return adapters.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Iterator<RecyclerView.Adapter> iterator = adapters.iterator();
        // Same walk as getItemViewType: for position 2 with sizes 1, 3 and 2, the offset becomes
        // 1, the second item of section 1.
        int adjustedPosition = position;
        while (iterator.hasNext()) {
            RecyclerView.Adapter adapter = iterator.next();
            if (adjustedPosition < adapter.getItemCount()) {
                break;
            }
            adjustedPosition -= adapter.getItemCount();
        }
        adapters.get(getItemViewType(position)).onBindViewHolder(holder, adjustedPosition);
    }

    @Override
    public int getItemCount() {
        // Empty sections add nothing and so take no positions; with no sections the count is 0.
        int sum = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            sum += adapter.getItemCount();
        }
        return sum;
    }

    private class SectionedAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // Refreshes the outer adapter, so RecyclerView queries counts and types again across
            // all sections.
            notifyDataSetChanged();
        }

        // The observer does not know which section sent a range change, so any change refreshes
        // the combined list.
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }
}
