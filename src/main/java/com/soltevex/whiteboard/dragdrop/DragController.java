package com.soltevex.whiteboard.dragdrop;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Runs a drag started from a view's touch: a DragShadow follows the finger and, when the finger
 * lifts, the DropTarget under it (the last added first) takes the drop. The containers of the
 * dragged views hand their touch events to this controller.
 */
public class DragController {

    /** The dragged view is hidden during the drag. */
    public static final int DRAG_ACTION_MOVE = 0;
    /** The dragged view stays where it is during the drag. */
    public static final int DRAG_ACTION_COPY = 1;

    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Context mContext;
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private DragListener mListener;

    private float mMotionDownX;
    private float mMotionDownY;

    private boolean mDragging;
    private View mDraggedView;
    private DragSource mDragSource;
    private Object mDragInfo;
    private int mDragAction;
    private DragShadow mDragShadow;
    private int mTouchOffsetX;
    private int mTouchOffsetY;
    private final int[] mRootLocation = new int[2];
    private final int mTouchSlop;

    public DragController(Context context) {
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    /**
     * Starts a drag of v from the point of the last touch-down seen by onInterceptTouchEvent.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (mDragging || !source.allowDrag()) {
            return;
        }

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        mTouchOffsetX = Math.round(mMotionDownX) - location[0];
        mTouchOffsetY = Math.round(mMotionDownY) - location[1];

        ViewGroup root = (ViewGroup) v.getRootView();
        root.getLocationOnScreen(mRootLocation);
        mDragShadow = new DragShadow(mContext, v);
        mDragShadow.show(root, location[0] - mRootLocation[0], location[1] - mRootLocation[1]);

        mDraggedView = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragAction = dragAction;
        mDragging = true;

        if (dragAction == DRAG_ACTION_MOVE) {
            v.setVisibility(View.INVISIBLE);
        }

        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }
    }

    /** Ends a drag without a drop. */
    public void cancelDrag() {
        if (mDragging) {
            endDrag();
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragging;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = ev.getRawX();
                mMotionDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop and the up stay with the touched view, so that its
                // taps still count (a double tap on a stage item rotates it). The up still drops.
                if (Math.hypot(ev.getRawX() - mMotionDownX, ev.getRawY() - mMotionDownY) < mTouchSlop) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchEvent(ev);
                return false;
        }

        // The event that starts the interception is not passed on to onTouchEvent, so it is
        // handled here.
        return onTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }

        int x = Math.round(ev.getRawX());
        int y = Math.round(ev.getRawY());

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mDragShadow.move(x - mTouchOffsetX - mRootLocation[0], y - mTouchOffsetY - mRootLocation[1]);
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }

        return true;
    }

    private void drop(int x, int y) {
        int[] location = new int[2];

        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);

            if (!target.isShown()) {
                continue;
            }

            target.getLocationOnScreen(location);
            int localX = x - location[0];
            int localY = y - location[1];

            if (localX >= 0 && localY >= 0 && localX < target.getWidth() && localY < target.getHeight()) {
                target.onDrop(mDragSource, localX, localY, mTouchOffsetX, mTouchOffsetY, mDragShadow, mDragInfo);
                mDragSource.onDropCompleted((View) target, true);
                return;
            }
        }
    }

    private void endDrag() {
        mDragging = false;
        mDragShadow.remove();

        if (mDragAction == DRAG_ACTION_MOVE) {
            mDraggedView.setVisibility(View.VISIBLE);
        }

        mDragShadow = null;
        mDraggedView = null;
        mDragSource = null;
        mDragInfo = null;

        if (mListener != null) {
            mListener.onDragEnd();
        }
    }
}
