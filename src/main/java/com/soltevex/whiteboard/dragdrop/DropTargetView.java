/*
 * Passes each drop to a registered Callbacks listener along with the dragged view and this target;
 * without a listener the drop is taken but ignored.
 */
package com.soltevex.whiteboard.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image (the trash) that reports every view dropped on it.
 */
public class DropTargetView extends ImageView implements DropTarget {

    public interface Callbacks {
        void onViewDroppedInTarget(View view, DropTarget target);
    }

    private Callbacks mCallbacks;

    public DropTargetView(Context context) {
        super(context);
    }

    public DropTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropTargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragShadow dragShadow, Object dragInfo) {
        if (mCallbacks != null) {
            // The drop point, the grab offsets and the shadow are not used; only the dragged view,
            // cast from the drag info, is reported.
            mCallbacks.onViewDroppedInTarget((View) dragInfo, this);
        }
    }
}
