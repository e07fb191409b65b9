/*
 * Joins several BaseAdapters into one list, each shown as a section under a sticky header title.
 * getSection turns a flat position into a section adapter and a local position by walking the
 * sections in the order addSection added them. getView, getItem, getHeaderView and getHeaderId all
 * go through that mapping. The total count is the sum of the section counts.
 */
package com.zentetec.android.zentetec.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetec.android.zentetec.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CompositeAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private List<BaseAdapter> mAdapters = new ArrayList<>();
    private List<String> mSectionTitles = new ArrayList<>();
    private int mSelectedPosition = -1;

    public void addSection(BaseAdapter adapter, String title) {
        mAdapters.add(adapter);
        mSectionTitles.add(title);
        notifyDataSetChanged();
    }

    /**
     * A refresh is triggered only when the position actually changes.
     */
    public void setSelectedItem(int position) {
        if (mSelectedPosition == position) return;
        mSelectedPosition = position;
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Section section = getSection(position);
        // convertView is dropped and null is passed, so the section adapter inflates a fresh row
        // each time. This keeps rows from one section from being handed to another section's
        // adapter.
        return section.adapter.getView(section.position, null, parent);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (BaseAdapter adapter : mAdapters) {
            total += adapter.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        Section section = getSection(position);
        return section.adapter.getItem(section.position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BaseAdapter getAdapter(int position) {
        return getSection(position).adapter;
    }

    public int getAdjustedPosition(int position) {
        return getSection(position).position;
    }

    /**
     * At least one section must have been added, and position must be below getCount, or a get
     * call throws IndexOutOfBoundsException. Example: with section counts 3 and 5, position 4 is
     * not below 3, so 3 is subtracted and the result is local position 1 in the second section. A
     * section with count 0 is always passed over, since 0 >= 0.
     */
    public Section getSection(int position) {
        Section section = new Section();
        section.adapter = mAdapters.get(0);
        section.title = mSectionTitles.get(0);
        section.position = position;
        int index = 0;
        while (section.position >= section.adapter.getCount()) {
            index++;
            section.position -= section.adapter.getCount();
            section.adapter = mAdapters.get(index);
            section.title = mSectionTitles.get(index);
        }
        return section;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plain_header, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(getSection(position).title);
        return textView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the section index, so every row in a section shares one sticky header.
        // indexOf returns the first match if the same adapter was added twice.
        return mAdapters.indexOf(getAdapter(position));
    }

    /**
     * A new holder is filled on each getSection call, so callers may keep it.
     */
    public static class Section {
        BaseAdapter adapter;
        int position;
        String title;
    }
}
