/*
 * Top divider that appears where an item's view type differs from the one above, which marks the
 * section starts that SectionedRecyclerAdapter encodes as view types.
 */
package com.zentetec.android.zentetec.widget;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

public class SectionDividerDecoration extends DividerDecoration {

    public SectionDividerDecoration(Drawable drawable) {
        super(drawable, DividerLocation.Top, new DividerPolicy() {
            @Override
            public boolean shouldShowDivider(int position, RecyclerView.Adapter adapter) {
                // Position 0 and NO_POSITION get no divider.
                if (position > 0) {
                    int type = adapter.getItemViewType(position);
                    int typeAbove = adapter.getItemViewType(position - 1);
                    return type != typeAbove;
                }
                return false;
            }
        });
    }
}
