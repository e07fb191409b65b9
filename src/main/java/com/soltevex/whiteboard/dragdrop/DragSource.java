package com.soltevex.whiteboard.dragdrop;

import android.view.View;

/**
 * A view that items can be dragged out of.
 */
public interface DragSource {
    void setDragController(DragController dragController);

    boolean allowDrag();

    /**
     * Called after a target has taken the drop of an item dragged from this source.
     */
    void onDropCompleted(View target, boolean success);
}
