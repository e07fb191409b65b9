/*
 * Dims the view with a semi-transparent overlay that has a clear circular hole around a target
 * point, and draws a red line from that point whose angle follows a rotation gesture. Each touch
 * goes first to RotationGestureDetector; its onRotation calls add the negated, rounded gesture
 * angle to the angle saved at the last onRotationFinished (or setTarget) and report the result
 * through Callbacks. A single-finger release outside the target, when no rotation ran, reports a
 * dismissal with the current angle. onDraw draws into the offscreen bitmap that onSizeChanged
 * creates.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RotationView extends View implements RotationGestureDetector.OnRotationGestureListener {

  /**
   * Radius of the hole, length of the angle line and half-width of the area where a release does
   * not dismiss, in dp.
   */
  public static final int TARGET_RADIUS_DP = 72;

  private float mTargetRadiusPx;
  private int mBackgroundColor;
  /**
   * The hole is cleared in this offscreen bitmap, recreated at each size change, and the result is
   * then copied onto the view's canvas.
   */
  private Bitmap mBitmap;
  private Canvas mCanvas;
  /**
   * The CLEAR mode makes every pixel this paint covers fully transparent in the bitmap, which cuts
   * the hole.
   */
  private Paint mHolePaint;
  private Paint mAnglePaint;
  /**
   * Built once per setTarget in unrotated coordinates; onDraw rotates the canvas rather than
   * rebuilding it.
   */
  private Path mAnglePath;

  private RotationGestureDetector mRotationDetector;
  /**
   * Set by onRotation and cleared on the next single-finger release, so the release that ends a
   * rotation is not taken as a dismiss tap.
   */
  private boolean mIsRotating;
  /**
   * Base angle that gesture deltas are added to.
   */
  private int mLastAngle;

  private Callbacks mCallbacks;

  private int mTargetX;
  private int mTargetY;
  private int mAngle;

  //*********************************** Constructors *********************************************//

  public RotationView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public RotationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public RotationView(Context context) {
    super(context);
    initView();
  }

  //*********************************** Initialization *******************************************//

  private void initView() {
    mRotationDetector = new RotationGestureDetector(this);
    // The colour string is in ARGB form, so the overlay is partly transparent.
    mBackgroundColor = Color.parseColor("#66666666");
    mTargetRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TARGET_RADIUS_DP, getResources().getDisplayMetrics());

    mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mHolePaint.setStyle(Paint.Style.FILL);
    mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    mAnglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mAnglePaint.setStyle(Paint.Style.STROKE);
    mAnglePaint.setStrokeWidth(4);
    mAnglePaint.setColor(Color.RED);

    mAnglePath = new Path();

    // The layout preview shows a sample target; at runtime the target sits at the origin with
    // angle 0 until setTarget is called.
    if (isInEditMode()) {
      setTarget(300, 300, 45);
    }
    else {
      setTarget(0, 0, 0);
    }
  }

  //*********************************** Public Methods *******************************************//

  public void setCallbacks(Callbacks callbacks) {
    mCallbacks = callbacks;
  }

  /**
   * Leaves mLastAngle alone, so the next gesture still adds to the old base.
   */
  public void setAngle(int degrees) {
    mAngle = degrees;
    invalidate();
  }

  /**
   * Also resets the base angle, so the next gesture starts from degrees.
   */
  public void setTarget(int x, int y, int degrees) {
    mTargetX = x;
    mTargetY = y;
    mAngle = degrees;
    mLastAngle = degrees;
    mAnglePath.rewind();
    mAnglePath.moveTo(mTargetX, mTargetY);
    // Subtracting the radius points the line straight up at angle 0.
    mAnglePath.lineTo(mTargetX, mTargetY - mTargetRadiusPx);
    invalidate();
  }

  //*********************************** Interface Overrides **************************************//

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean didHandle;
    float x = event.getX();
    float y = event.getY();

    didHandle = mRotationDetector.onTouchEvent(event);

    if ((event.getPointerCount() == 1) && (event.getAction() == MotionEvent.ACTION_UP)) {
      if (!mIsRotating) {
        // The test is per axis, so the safe area is a square, not the drawn circle: with a 144 px
        // radius and target (300, 300), a release at (430, 430) is about 184 px away yet does not
        // dismiss.
        if ((Math.abs(x - mTargetX) > mTargetRadiusPx) || (Math.abs(y - mTargetY) > mTargetRadiusPx)) {
          // a touch outside the target was detected
          if (mCallbacks != null) {
            mCallbacks.onRotationViewDismissed(this, mAngle);
          }
        }
      }
      else {
        mIsRotating = false;
      }

      // allow other touch event things to happen (like the multi-touch event)
      return super.onTouchEvent(event);
    }

    // For any event other than a single-finger release, the detector's result decides whether the
    // event is consumed.
    return didHandle;
  }

  @Override
  public void onRotation(RotationGestureDetector rotationDetector) {
    mIsRotating = true;

    float deltaAngle = rotationDetector.getAngle() * -1f;

    // Adding to mLastAngle rather than mAngle makes each call replace the current gesture's
    // contribution instead of stacking it.
    setAngle(mLastAngle + Math.round(deltaAngle));

    if (mCallbacks != null) {
      mCallbacks.onRotationViewDidRotate(this, mAngle);
    }
  }

  @Override
  public void onRotationFinished(RotationGestureDetector rotationDetector) {
    // save the angle for summing to future movements
    mLastAngle = mAngle;
  }

  //*********************************** Overrides / Overloads ************************************//

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    mCanvas = new Canvas(mBitmap);

    mCanvas.drawColor(mBackgroundColor);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // refill the overlay, so a hole at an earlier target closes, then punch a transparent hole
    // around the target
    mCanvas.drawColor(mBackgroundColor, PorterDuff.Mode.SRC);
    mCanvas.drawCircle(mTargetX, mTargetY, mTargetRadiusPx, mHolePaint);

    canvas.drawBitmap(mBitmap, 0, 0, null);

    // draw the red angle line from the target
    canvas.save();
    // Rotating about the target keeps the line's start fixed while its end swings.
    canvas.rotate(mAngle, mTargetX, mTargetY);
    canvas.drawPath(mAnglePath, mAnglePaint);
    canvas.restore();
  }

  //*********************************** Public Classes *******************************************//

  public interface Callbacks {
    void onRotationViewDidRotate(RotationView rotationView, int angleDegrees);
    void onRotationViewDismissed(RotationView rotationView, int angleDegrees);
  }
}
