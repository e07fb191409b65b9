package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soltevex.whiteboard.dragdrop.DragController;
import com.soltevex.whiteboard.dragdrop.DragLayer;
import com.soltevex.whiteboard.dragdrop.DragShadow;
import com.soltevex.whiteboard.dragdrop.DragSource;

/**
 * Drag layer holding whiteboard items. Touching an item starts a move-drag, a double tap reports
 * the item, and a drop reports the item's new top-left position.
 */
public class Stage extends DragLayer implements View.OnTouchListener {

  private DragController mDragController;
  private GestureDetector mGestureDetector;
  private Callbacks mCallbacks;
  private View mTouchedView;

  //*********************************** Constructors *********************************************//

  public Stage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public Stage(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public Stage(Context context) {
    super(context);
    initView();
  }

  //*********************************** Initialization *******************************************//

  private void initView() {
    mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
  }

  //*********************************** Public Methods *******************************************//

  public void setCallbacks(Callbacks callbacks) {
    mCallbacks = callbacks;
  }

  @Override
  public void setDragController(DragController dragController) {
    super.setDragController(dragController);
    // hold on to this reference so we can call "startDrag"
    mDragController = dragController;
  }

  /**
   * Starts a drag for some view in the stage
   * @param view The view to drag
   * @return true
   */
  public boolean startDrag(View view) {
    // Requires setDragController to have been called first, because mDragController is only
    // assigned there.
    mDragController.startDrag(view, this, view, DragController.DRAG_ACTION_MOVE);
    return true;
  }

  //*********************************** Interface Overrides **************************************//

  @Override
  public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
      DragShadow dragShadow, Object dragInfo) {
    View dragView = (View)dragInfo;

    // drag OR touch gestures will land here
    int viewX = x - xOffset;
    int viewY = y - yOffset;

    if (mCallbacks != null) {
      if (dragView instanceof WhiteboardItem) {
        mCallbacks.onWhiteboardItemDroppedOnStage((WhiteboardItem)dragView, viewX, viewY);
      }
    }

    // The listener is notified before the drag layer finishes its own drop handling.
    super.onDrop(source, x, y, xOffset, yOffset, dragShadow, dragInfo);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // OnTouchListener

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // This must be stored before the detector runs, because onDoubleTap reads it to know which
    // view was tapped.
    mTouchedView = v;

    // give the gesture detector a crack at it
    boolean gestureDetected = mGestureDetector.onTouchEvent(event);

    // On the second down of a double tap the detector returns true, so no drag starts. Every other
    // down starts a drag at once.
    if ((!gestureDetected) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
      // no gesture was detected on touch down, so start a drag of the touched view
      return startDrag(v);
    }

    return gestureDetected;
  }

  //*********************************** Event Handlers *******************************************//

  private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap(MotionEvent e) {

      if (mCallbacks != null) {
        if (mTouchedView instanceof WhiteboardItem) {
          mCallbacks.onWhiteboardItemDoubleTapped((WhiteboardItem)mTouchedView);
        }
      }

      // handled, so the second down starts no drag
      return true;
    }
  };

  //*********************************** Public Classes *******************************************//

  public interface Callbacks {
    void onWhiteboardItemDroppedOnStage(WhiteboardItem item, int x, int y);
    void onWhiteboardItemDoubleTapped(WhiteboardItem item);
  }
}
