/*
 * Lets children be dragged inside this layout and dropped back onto it. Key and touch events go
 * first to the DragController set through setDragController. A drop that lands here moves the
 * dragged child by giving it new top-left margins. The drag info must be the dragged View itself,
 * because onDrop casts it.
 */
package com.soltevex.whiteboard.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that children can be dragged in and dropped on. It hands its key and touch events
 * to the DragController, and a child dropped on it moves to the drop point.
 */
public class DragLayer extends FrameLayout implements DragSource, DropTarget {

    private DragController mDragController;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    @Override
    public boolean allowDrag() {
        return true;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragShadow dragShadow, Object dragInfo) {
        // Any drag info that is not a View throws ClassCastException here.
        View view = (View) dragInfo;

        // Only a direct child is moved; a view dragged from another container is left where it is.
        if (view.getParent() == this) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // x is the drop point in this layout and xOffset is where the view was grabbed, so x -
            // xOffset is the view's new left edge: dropped at 300 after being grabbed 40 pixels
            // from its left, the margin becomes 260.
            params.leftMargin = x - xOffset;
            params.topMargin = y - yOffset;
            view.setLayoutParams(params);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a drag runs, the controller claims every key event, so children get no key
        // handling until it ends.
        return (mDragController != null && mDragController.dispatchKeyEvent(event))
                || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a controller nothing is intercepted and children receive every touch.
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return (mDragController != null && mDragController.dispatchUnhandledMove(focused, direction))
                || super.dispatchUnhandledMove(focused, direction);
    }
}
