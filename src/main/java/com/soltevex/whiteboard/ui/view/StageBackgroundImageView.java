/*
 * Shows the stage background through the image matrix, scaled and then translated by a
 * StageLayout. When the view's size changes while a drawable is set, or on resetStageLayout, it
 * fits the image to the view width, centres it, applies that layout and posts it to Callbacks.
 * setStageLayout applies a copy of an outside layout without notifying. getStageLayout hands out
 * the internal object, which centering replaces rather than changes.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StageBackgroundImageView extends ImageView {

  private StageLayout mStageLayout;
  private Callbacks mCallbacks;

  //*********************************** Constructors *********************************************//

  public StageBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public StageBackgroundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public StageBackgroundImageView(Context context) {
    super(context);
    initView();
  }

  //*********************************** Initialization *******************************************//

  protected void initView() {
    mStageLayout = new StageLayout();

    // MATRIX makes the ImageView draw with the matrix set in redrawStageBackground instead of its
    // own fitting.
    setScaleType(ScaleType.MATRIX);
  }

  //*********************************** Public Methods *******************************************//

  public void resetStageLayout() {
    // Needs a drawable to be set, since centering reads its intrinsic size.
    centerAndZoomBackground(getWidth(), getHeight());
    redrawStageBackground();
    invalidate();
    notifyStageBackgroundDidLayout();
  }
  
  public void setStageLayout(StageLayout stageLayout) {
    mStageLayout = stageLayout.copy();
    redrawStageBackground();
    invalidate();
  }

  //*********************************** Overrides / Overloads ************************************//

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (getDrawable() == null) {
      // no drawable. bail.
      return;
    }

    // Any pan or zoom is discarded whenever the size changes.
    centerAndZoomBackground(w, h);
    redrawStageBackground();
    notifyStageBackgroundDidLayout();
  }

  /**
   * Fits the width and centres both axes: a 1080x1920 view and a 540x400 image give scale 2,
   * leftOffset 0 and topOffset (1920 - 800) / 2 = 560.
   */
  private void centerAndZoomBackground(int w, int h) {
    int drawableWidth = getDrawable().getIntrinsicWidth();
    int drawableHeight = getDrawable().getIntrinsicHeight();

    float scale;

    // A new object, so a layout already passed to a callback keeps its values.
    mStageLayout = new StageLayout();

    // calculate the full scale
    scale = w / (float)drawableWidth;
    mStageLayout.scale = scale;

    // center the y offset of image
    mStageLayout.topOffset = (h - (drawableHeight * mStageLayout.scale)) / 2f;

    // center the x offset of image
    mStageLayout.leftOffset = (w - (drawableWidth * mStageLayout.scale)) / 2f;
  }

  private void redrawStageBackground() {
    Matrix imageMatrix = getImageMatrix();

    // Scaling before translating keeps the offsets in unscaled view pixels.
    imageMatrix.setScale(mStageLayout.scale, mStageLayout.scale);
    imageMatrix.postTranslate(mStageLayout.leftOffset, mStageLayout.topOffset);
    setImageMatrix(imageMatrix);
  }

  private void notifyStageBackgroundDidLayout() {
    // A zero-width view gives scale 0, which is not reported.
    if ((mStageLayout.scale != 0f) && (mCallbacks != null)) {
      // Posting runs the callback after the current layout work on this thread, and it reads
      // mStageLayout at that time.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          mCallbacks.onStageBackgroundImageDidLayout(mStageLayout);
        }
      });
    }
  }

  //*********************************** Getter/Setters *******************************************//

  public void setCallbacks(Callbacks callbacks) {
    mCallbacks = callbacks;
  }

  public StageLayout getStageLayout() {
    return mStageLayout;
  }

  //*********************************** Public Classes *******************************************//

  public interface Callbacks {
    void onStageBackgroundImageDidLayout(StageLayout stageLayout);
  }
}
