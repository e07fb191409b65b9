/*
 * Draws a drawable divider across a RecyclerView's padded width, above or below each child that a
 * pluggable policy accepts. getItemOffsets reserves space for the divider's intrinsic height on
 * the chosen side, and onDraw paints the drawable into that space. Both must ask the same policy
 * and use the same location so the painted divider matches the gap. The policy sees each child's
 * adapter position together with the adapter, on every layout and draw pass.
 */
package com.zentetec.android.zentetec.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public enum DividerLocation {
        Top,
        Bottom
    }

    /**
     * Decides for each adapter position whether that item gets a divider; the position can be
     * RecyclerView.NO_POSITION (-1) for a view that is being removed.
     */
    public interface DividerPolicy {
        boolean shouldShowDivider(int position, RecyclerView.Adapter adapter);
    }

    private Drawable divider;

    private DividerLocation location;
    private DividerPolicy policy;

    /**
     * Default is a divider above every item, the first one included, since the policy accepts
     * every position.
     */
    public DividerDecoration(Drawable divider) {
        this.divider = divider;
        this.location = DividerLocation.Top;
        this.policy = new DividerPolicy() {
            @Override
            public boolean shouldShowDivider(int position, RecyclerView.Adapter adapter) {
                return true;
            }
        };
    }

    public DividerDecoration(Drawable divider, DividerLocation location, DividerPolicy policy) {
        this.divider = divider;
        this.location = location;
        this.policy = policy;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldShowDivider(view, parent)) {
            // The offset uses the same intrinsic height that onDraw uses for the rect, so the
            // divider exactly fills the reserved gap.
            int dividerHeight = divider.getIntrinsicHeight();
            switch (location) {
                case Top:
                    outRect.top = dividerHeight;
                    break;
                case Bottom:
                    outRect.bottom = dividerHeight;
            }
        } else {
            // Items without a divider get no extra space on any side.
            outRect.setEmpty();
        }
    }

    /**
     * Offsets and drawing both go through here, so they agree on which children get a divider.
     */
    private boolean shouldShowDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return policy.shouldShowDivider(position, parent.getAdapter());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list between its left and right padding, not just the child's own
        // width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (shouldShowDivider(child, parent)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                Rect rect = null;
                switch (location) {
                    case Top:
                        // For a Top divider with child top 100, top margin 0 and height 2, the
                        // rect runs from 98 to 100, inside the offset made in getItemOffsets. The
                        // margin lies above the child, so the divider sits above the margin.
                        int bottom = child.getTop() - params.topMargin;
                        int top = bottom - divider.getIntrinsicHeight();
                        rect = new Rect(left, top, right, bottom);
                        break;
                    // For a Bottom divider with child bottom 200, bottom margin 4 and height 2,
                    // the rect runs from 204 to 206, below the margin.
                    case Bottom:
                        top = child.getBottom() + params.bottomMargin;
                        bottom = top + divider.getIntrinsicHeight();
                        rect = new Rect(left, top, right, bottom);
                }
                divider.setBounds(rect);
                divider.draw(c);
            }
        }
    }
}
