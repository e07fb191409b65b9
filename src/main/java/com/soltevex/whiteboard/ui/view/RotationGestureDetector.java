package com.soltevex.whiteboard.ui.view;

import android.view.MotionEvent;

/**
 * Two-finger rotation. getAngle() gives the degrees that the line between the two fingers has
 * turned since the second finger went down, counter-clockwise on screen being positive.
 */
public class RotationGestureDetector {

  private static final int INVALID_POINTER_ID = -1;

  public interface OnRotationGestureListener {
    void onRotation(RotationGestureDetector rotationDetector);
    void onRotationFinished(RotationGestureDetector rotationDetector);
  }

  private final OnRotationGestureListener mListener;
  private int mPointerId1 = INVALID_POINTER_ID;
  private int mPointerId2 = INVALID_POINTER_ID;
  private float mStartAngle;
  private float mAngle;

  public RotationGestureDetector(OnRotationGestureListener listener) {
    mListener = listener;
  }

  public float getAngle() {
    return mAngle;
  }

  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        mPointerId1 = event.getPointerId(0);
        mPointerId2 = INVALID_POINTER_ID;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        if (mPointerId2 == INVALID_POINTER_ID) {
          mPointerId2 = event.getPointerId(event.getActionIndex());
          mStartAngle = lineAngle(event);
          mAngle = 0;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (mPointerId1 != INVALID_POINTER_ID && mPointerId2 != INVALID_POINTER_ID) {
          // Kept within -180..180 so crossing the atan2 seam does not jump by a full turn.
          float angle = (lineAngle(event) - mStartAngle) % 360;
          mAngle = angle > 180 ? angle - 360 : (angle < -180 ? angle + 360 : angle);
          mListener.onRotation(this);
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
        if (mPointerId2 != INVALID_POINTER_ID) {
          if (event.getPointerId(event.getActionIndex()) == mPointerId1) {
            mPointerId1 = mPointerId2;
          }
          mPointerId2 = INVALID_POINTER_ID;
          mListener.onRotationFinished(this);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        mPointerId1 = INVALID_POINTER_ID;
        mPointerId2 = INVALID_POINTER_ID;
        break;
    }
    return true;
  }

  /** Direction in degrees from the first finger to the second, with y pointing up. */
  private float lineAngle(MotionEvent event) {
    int i1 = event.findPointerIndex(mPointerId1);
    int i2 = event.findPointerIndex(mPointerId2);
    return (float) Math.toDegrees(Math.atan2(event.getY(i1) - event.getY(i2), event.getX(i2) - event.getX(i1)));
  }
}
