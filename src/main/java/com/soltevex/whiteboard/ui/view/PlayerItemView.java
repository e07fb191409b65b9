package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import com.soltevex.whiteboard.util.DataUtils;
import com.soltevex.whiteboard.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Circular player marker with a text label and an away flag. Serialized as one away byte, the
 * UTF-8 label, then a zero byte.
 */
public class PlayerItemView extends WhiteboardItemView {

  private Paint mCircleFillPaint;
  private Paint mCircleStrokePaint;
  private Paint mTextPaint;
  private String mText;
  private Rect mTextBounds;
  private float mPadding;
  private float mTextSize;
  private int mTextColor;
  private int mBackgroundColor;
  private boolean mIsAway;

  //*********************************** Constructors *********************************************//

  public PlayerItemView(Context context, int typeIdentifier) {
    super(context, typeIdentifier);
    initView();
  }

  public PlayerItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public PlayerItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  //*********************************** Initialization *******************************************//

  private void initView() {
    setIntrinsicSize(UIUtils.dipToPx(40, getResources()), UIUtils.dipToPx(40, getResources()));
    mPadding = UIUtils.dipToPx(4, getResources());
    mTextSize = UIUtils.dipToPx(18, getResources());

    mCircleFillPaint = new Paint();
    mCircleFillPaint.setStyle(Paint.Style.FILL);
    mCircleFillPaint.setAntiAlias(true);

    mCircleStrokePaint = new Paint();
    mCircleStrokePaint.setStyle(Paint.Style.STROKE);
    mCircleStrokePaint.setColor(Color.BLACK);
    mCircleStrokePaint.setStrokeWidth(1);
    mCircleStrokePaint.setAntiAlias(true);

    mTextPaint = new Paint();
    mTextPaint.setTextSize(mTextSize);
    mTextPaint.setAntiAlias(true);
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    mTextPaint.setFakeBoldText(true);

    mTextBounds = new Rect();

    // Must run after mTextPaint gets its size and mTextBounds exists, because setText measures
    // into mTextBounds with that paint.
    setText("XX");
    setColors(Color.RED, Color.BLACK);
  }

  //*********************************** Public Methods *******************************************//

  /**
   * Sets the text for player and measures its bounds.
   * @param text the label to draw inside the circle
   */
  public void setText(String text) {
    mText = text;
    // Bounds are cached here so onDraw can center the label vertically without measuring on every
    // frame.
    mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);

    invalidate();
  }

  /**
   * Sets the fill color and text color of this view.
   * @param backgroundColor
   * @param textColor
   */
  public void setColors(int backgroundColor, int textColor) {
    mBackgroundColor = backgroundColor;
    mTextColor = textColor;

    mCircleFillPaint.setColor(mBackgroundColor);
    mTextPaint.setColor(mTextColor);

    invalidate();
  }

  /**
   * Sets whether the player is in the away state.
   * @param isAway
   */
  public void setIsAway(boolean isAway) {
    mIsAway = isAway;
  }

  /**
   * Returns whether the player is in the away state.
   * @return true if the player is away
   */
  public boolean isAway() {
    return mIsAway;
  }

  //*********************************** Overrides / Overloads ************************************//

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // use the min circular measurement for full round-ness
    float r = Math.min(Math.round(getIntrinsicWidth() / 2f), Math.round(getIntrinsicHeight() / 2f));

    // draw a circle for the average item size
    canvas.drawCircle(r, r, r - mPadding, mCircleFillPaint);
    canvas.drawCircle(r, r, r - mPadding, mCircleStrokePaint);

    // draw item label
    float x = r;
    // Dropping the baseline by half the measured text height puts the glyphs roughly centered on
    // the circle's center.
    float y = r + (mTextBounds.height() / 2f);
    canvas.drawText(mText, x, y, mTextPaint);
  }

  @Override
  public void onStageLayoutChanged(StageLayout previousStageLayout, StageLayout currentStageLayout) {
    super.onStageLayoutChanged(previousStageLayout, currentStageLayout);

    // scale padding
    mPadding = Math.round(mPadding / previousStageLayout.scale * currentStageLayout.scale);

    // scale text size
    mTextSize = mTextSize / previousStageLayout.scale * currentStageLayout.scale;
    mTextPaint.setTextSize(mTextSize);
    // The text size changed, so the cached bounds must be measured again or the vertical centering
    // in onDraw would be off.
    mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
  }

  @Override
  public WhiteboardItemView createItem() {
    return new PlayerItemView(getContext(), getTypeIdentifier());
  }

  @Override
  public WhiteboardItemView copy() {
    // Label, colors and away state are set on the copy here because the super copy does not carry
    // these fields.
    PlayerItemView copy = (PlayerItemView)super.copy();
    copy.setText(mText);
    copy.setColors(mBackgroundColor, mTextColor);
    copy.setIsAway(mIsAway);
    return copy;
  }

  //*********************************** Serialization ********************************************//

  @Override
  public void onInflate(byte[] data) {
    // little-endian byte ordering
    ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

    //
    // read away state (first byte)
    //
    boolean isAway = (1 == bb.get());
    setIsAway(isAway);

    //
    // read player position text after reading away state
    //
    try {
      // the label lies between the away state and the null char that onCompress writes
      byte[] remainder = DataUtils.bytesInRange(data, 1, (data.length - 2));
      String text = new String(remainder, "UTF8");
      setText(text);
    } catch (UnsupportedEncodingException e) {
      Log.e("WB", "unable to read player position", e);
    }
  }

  @Override
  public byte[] onCompress() {
    try {
      byte[] strData = mText.getBytes("UTF8");

      // little-endian byte ordering
      ByteBuffer bb = ByteBuffer
          .allocate(strData.length + 2) // 1 null char plus 1 away state byte
          .order(ByteOrder.LITTLE_ENDIAN);

      //
      // store away state (first byte)
      //
      bb.put(mIsAway ? (byte)1 : (byte)0);

      //
      // store player position text after away state
      //
      bb.put(strData);

      // store null char at end
      bb.put((byte)0);

      return bb.array();
    } catch (UnsupportedEncodingException e) {
      Log.e("WB", "unable to read player position", e);
    }
    // An empty array is returned only when UTF-8 encoding fails.
    return new byte[0];
  }
}
