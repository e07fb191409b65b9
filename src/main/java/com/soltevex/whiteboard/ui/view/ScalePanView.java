/*
 * Turns drag, pinch and double-tap gestures into changes of one StageLayout. Every touch goes to a
 * GestureDetector for scroll and double tap, then to a ScaleGestureDetector whose result is
 * returned. Scrolling shifts the offsets, pinching multiplies the scale, and each change hands the
 * same mutable layout object to Callbacks.onStageLayoutChanged. A double tap only asks the
 * listener to reset. setStageLayout replaces the working layout with a copy of the one given.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ScalePanView extends View implements ScaleGestureDetector.OnScaleGestureListener {

  private ScaleGestureDetector mScaleDetector;
  private GestureDetector mPanDetector;
  /**
   * Owned by this view; callbacks receive this instance itself, so a receiver that keeps it sees
   * later gestures change it.
   */
  private StageLayout mStageLayout;
  private Callbacks mCallbacks;

  //*********************************** Constructors *********************************************//

  public ScalePanView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public ScalePanView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ScalePanView(Context context) {
    super(context);
    initView();
  }

  //*********************************** Initialization *******************************************//

  private void initView() {
    mStageLayout = new StageLayout();
    // Offsets start at 0.
    mStageLayout.scale = 1f;

    mScaleDetector = new ScaleGestureDetector(getContext(), this);
    mPanDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // These distances are the previous position minus the current one, so subtracting moves
        // the stage with the finger: a 10 px drag right gives distanceX -10 and leftOffset grows
        // by 10.
        mStageLayout.topOffset -= distanceY;
        mStageLayout.leftOffset -= distanceX;

        // Send callback
        if (mCallbacks != null) {
          mCallbacks.onStageLayoutChanged(ScalePanView.this, mStageLayout);
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
      }

      @Override
      public boolean onDoubleTap(MotionEvent e1) {
        // Send callback
        if (mCallbacks != null) {
          mCallbacks.onStageLayoutReset();
        }

        return super.onDoubleTap(e1);
      }
    });
  }

  //*********************************** Public Methods *******************************************//

  public void setStageLayout(StageLayout stageLayout) {
    // Copied so that later gestures do not change the caller's object.
    mStageLayout = stageLayout.copy();
  }

  //*********************************** Interface Overrides **************************************//

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Give to pan detector
    mPanDetector.onTouchEvent(event);

    // Give to scale detector
    return mScaleDetector.onTouchEvent(event);
  }

  //*********************************** Event Handlers *******************************************//

  public void setCallbacks(Callbacks callbacks) {
    mCallbacks = callbacks;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // onScale

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    // Scale is multiplied with no bounds: two frames at factor 1.1 take 1.0 to 1.21.
    mStageLayout.scale *= detector.getScaleFactor();

    // Send callback
    if (mCallbacks != null) {
      mCallbacks.onStageLayoutChanged(this, mStageLayout);
    }

    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // Returning true lets the detector go on to deliver onScale calls.
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
  }

  //*********************************** Public Classes *******************************************//

  public interface Callbacks {
    void onStageLayoutChanged(ScalePanView scalePanView, StageLayout stageLayout);
    void onStageLayoutReset();
  }
}
