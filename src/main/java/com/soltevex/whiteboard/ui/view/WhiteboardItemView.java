/*
 * Keeps an item's per-time frames (centre, on-stage flag, keyframe flag) along with its size,
 * angle and stage layout, and turns the frame for a chosen time into FrameLayout margins and
 * visibility. setPosition writes a keyframe and then re-interpolates positions toward the nearest
 * keyframe on each side. compress and inflate convert frames to and from a little-endian byte
 * layout: a float angle in radians, twelve bytes per frame, then subclass data from onCompress and
 * onInflate. inflate fills the given frames, builds a fresh instance through createItem, and hands
 * it the timeline, subclass data, rounded angle and stage layout in that order.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.soltevex.whiteboard.util.DataUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base for whiteboard items whose timeline is an array of frames indexed by time, so index i holds
 * the state at time i.
 */
public abstract class WhiteboardItemView extends View implements WhiteboardItem {
    /**
     * Only the first constructor sets this; the two attribute-based constructors leave it at 0.
     */
    private int mTypeIdentifier;

    private float mIntrinsicWidth;
    private float mIntrinsicHeight;
    /**
     * Starts with scale 1, which onStageLayoutChanged later divides by when rescaling the size.
     */
    private StageLayout mStageLayout;
    private int mAngle;

    /**
     * Shared by reference with whoever calls setTimeline or getTimeline, so edits made by
     * setPosition show up in that array.
     */
    private Frame[] mFrames;
    private Interpolator mInterpolator;

    public WhiteboardItemView(Context context, int typeIdentifier) {
        super(context);
        mTypeIdentifier = typeIdentifier;
        initView();
    }

    public WhiteboardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WhiteboardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mStageLayout = new StageLayout();
        mStageLayout.scale = 1;

        mFrames = new Frame[0];
        mInterpolator = new LinearInterpolator();
    }

    @Override
    public int getTypeIdentifier() {
        return mTypeIdentifier;
    }

    @Override
    public void locateInTime(int time, StageLayout stageLayout) {
        // Throws if time is at or past getMaxTime(). The margins put the view's centre on
        // the scaled point: centerX 100, scale 2, leftOffset 10, width 40 gives 200 + 10 - 20 =
        // 190.
        Frame frame = mFrames[time];

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.round((frame.centerX * stageLayout.scale)
                + stageLayout.leftOffset - (mIntrinsicWidth / 2));
        params.topMargin = Math.round((frame.centerY * stageLayout.scale)
                + stageLayout.topOffset - (mIntrinsicHeight / 2));
        // FrameLayout params are used, so the margins only take effect inside a FrameLayout
        // parent; GONE frames take no space in the layout.
        getView().setLayoutParams(params);
        getView().setVisibility(frame.onStage ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPosition(int centerX, int centerY, int time) {
        // Worked case: with keyframes at 2 and 6, setPosition(x, y, 4) writes frames 4 and 5,
        // marks only 4 as a keyframe and stops before 6; interpolation then recomputes 2 to 4 and
        // 4 to 6, so frame 5 ends up between the new point and frame 6.
        for (int i = time; i < mFrames.length; i++) {
            Frame frame = mFrames[i];
            frame.centerX = centerX;
            frame.centerY = centerY;
            frame.keyframe = i == time;
            frame.onStage = true;

            // Stops at the frame before the next keyframe, so that keyframe and everything after
            // it keep their values.
            if (i < mFrames.length - 1 && mFrames[i + 1].keyframe) {
                break;
            }
        }
        interpolate(time);
    }

    private void interpolate(int time) {
        // Interpolate backwards
        for (int i = time - 1; i >= 0; i--) {
            Frame frame = mFrames[i];
            if (frame != null && frame.keyframe) {
                interpolatePositions(i, time);
                break;
            }
        }

        // Interpolate forwards
        for (int i = time + 1; i < mFrames.length; i++) {
            Frame frame = mFrames[i];
            if (frame != null && frame.keyframe) {
                interpolatePositions(time, i);
                break;
            }
        }
    }

    /**
     * Both ends are included and the span is never zero, because callers search from time +/- 1.
     * Keyframes x=0 at time 10 and x=100 at time 14 give x=50 at time 12 with the linear
     * interpolator.
     */
    private void interpolatePositions(int startTime, int endTime) {
        Frame from = mFrames[startTime];
        Frame to = mFrames[endTime];

        int deltaX = to.centerX - from.centerX;
        int deltaY = to.centerY - from.centerY;
        int deltaTime = (endTime - startTime);

        // Only centre positions change here; the onStage and keyframe flags stay as they were.
        for (int i = 0; i <= deltaTime; i++) {
            Frame frame = mFrames[startTime + i];
            float interpolation = mInterpolator.getInterpolation((float) i / (float) deltaTime);

            frame.centerX = Math.round(from.centerX + (deltaX * interpolation));
            frame.centerY = Math.round(from.centerY + (deltaY * interpolation));
        }
    }

    @Override
    public void setTimeline(Frame[] frames) {
        mFrames = frames;
    }

    @Override
    public Frame[] getTimeline() {
        return mFrames;
    }

    /**
     * Valid times for locateInTime run from 0 to this value minus one.
     */
    public int getMaxTime() {
        return mFrames.length;
    }

    @Override
    public WhiteboardItem inflate(byte[] metadata, Frame[] frames, StageLayout stageLayout) {
        int metadataPosition = 0;
        float angle = 0;
        // Twelve bytes per frame: float x, float y, an onStage byte, a keyframe byte and two
        // unused bytes that compress leaves at zero.
        int metaLength = frames.length * 12;

        byte[] frameData = null;
        if (metadata != null) {
            // Angle is stored in radians, followed by 12 bytes per frame
            angle = (float) Math.toDegrees(ByteBuffer
                    .wrap(metadata, metadataPosition, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getFloat());
            // metadata must hold at least 4 bytes plus 12 per frame, or this copy reads past its
            // end.
            frameData = DataUtils.bytesInRange(metadata, 4, metaLength);
            metadataPosition += metaLength + 4;
        }

        // With null metadata the frames are passed on unchanged and onInflate is never called.
        if (frameData != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            for (int i = 0; i < frames.length; i++) {
                ByteBuffer buffer = ByteBuffer.wrap(frameData, i * 12, 12)
                        .order(ByteOrder.LITTLE_ENDIAN);
                // Values are rounded before the density scale, so with density 2 a stored x of
                // 10.4 becomes 10 and then 20 pixels.
                int adjustedCenterX = Math.round(buffer.getFloat());
                // Adds back the 35 that compress subtracts from y before storing it.
                int adjustedCenterY = 35 + Math.round(buffer.getFloat());

                Frame frame = frames[i];
                frame.centerX = Math.round(adjustedCenterX * dm.density);
                frame.centerY = Math.round(adjustedCenterY * dm.density);
                frame.onStage = buffer.get() > 0;
                frame.keyframe = buffer.get() > 0;
            }
        }

        // The frames are filled in place, then given to a new instance from createItem rather than
        // to this view.
        WhiteboardItemView item = copy();
        item.setTimeline(frames);
        if (metadata != null) {
            item.onInflate(DataUtils.bytesInRange(metadata, metadataPosition, metadata.length - metadataPosition));
        }
        // The radians were turned into degrees above and are rounded here because the angle is
        // kept as an int.
        item.setAngle(Math.round(angle));
        // A new instance starts with its initial layout, so passing an identical layout is ignored
        // by setStageLayout and does not rescale the size.
        item.setStageLayout(stageLayout);
        return item;
    }

    public WhiteboardItemView copy() {
        return createItem();
    }

    @Override
    public byte[] compress() {
        int metaLength = mFrames.length * 12;
        byte[] customData = onCompress();
        ByteBuffer buffer = ByteBuffer.allocate(metaLength + 4 + customData.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.putFloat((float) Math.toRadians(mAngle));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        for (int i = 0; i < mFrames.length; i++) {
            Frame frame = mFrames[i];

            // A fresh 12-byte buffer is zero-filled, so its last two bytes are always 0.
            ByteBuffer frameBuffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            // The int position divided by the float density keeps fractions: centerX 25 at density
            // 2 stores 12.5.
            frameBuffer.putFloat(frame.centerX / dm.density);
            frameBuffer.putFloat((frame.centerY / dm.density) - 35);
            frameBuffer.put(frame.onStage ? (byte) 1 : (byte) 0);
            frameBuffer.put(frame.keyframe ? (byte) 1 : (byte) 0);
            buffer.put(frameBuffer.array());
        }
        buffer.put(customData);
        return buffer.array();
    }

    @Override
    public View getView() {
        return this;
    }

    public void setIntrinsicSize(float width, float height) {
        mIntrinsicWidth = width;
        mIntrinsicHeight = height;
        invalidate();
    }

    public float getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    public float getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only when both dimensions are AT_MOST is the intrinsic size used, capped by the limits:
        // intrinsic 120.6 x 50 under 100 x 300 measures 100 x 50. Any other mode pair falls back
        // to View's default measuring.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            int width = Math.min(Math.round(mIntrinsicWidth), widthSize);
            int height = Math.min(Math.round(mIntrinsicHeight), heightSize);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setStageLayout(StageLayout newStageLayout) {
        // A zero scale is ignored, which keeps the stored scale non-zero for the division in
        // onStageLayoutChanged.
        if (newStageLayout.scale == 0) {
            return;
        }
        if (newStageLayout.scale == mStageLayout.scale
                && newStageLayout.leftOffset == mStageLayout.leftOffset
                && newStageLayout.topOffset == mStageLayout.topOffset) {
            return;
        }

        // Copying the old values lets the callback compare before and after; the new object is
        // kept by reference, so later edits to it by the caller bypass the callback.
        StageLayout oldStageLayout = new StageLayout();
        oldStageLayout.scale = mStageLayout.scale;
        oldStageLayout.leftOffset = mStageLayout.leftOffset;
        oldStageLayout.topOffset = mStageLayout.topOffset;
        mStageLayout = newStageLayout;
        onStageLayoutChanged(oldStageLayout, mStageLayout);
    }

    @Override
    public StageLayout getStageLayout() {
        return mStageLayout;
    }

    public void onStageLayoutChanged(StageLayout oldStageLayout, StageLayout newStageLayout) {
        // Undoes the old scale and applies the new one: width 100 at scale 2 becomes 150 at scale
        // 3.
        int width = Math.round((getIntrinsicWidth() / oldStageLayout.scale) * newStageLayout.scale);
        int height = Math.round((getIntrinsicHeight() / oldStageLayout.scale) * newStageLayout.scale);
        // Sizes that round to zero or below are dropped and the previous size is kept.
        if (width > 0 && height > 0) {
            setIntrinsicSize(width, height);
        }
    }

    @Override
    public void setAngle(int angle) {
        int oldAngle = mAngle;
        mAngle = angle;
        onRotationAngleChanged(oldAngle, angle);
    }

    @Override
    public int getAngle() {
        return mAngle;
    }

    @Override
    public void onRotationWillStart() {
        // no-op
    }

    public void onRotationAngleChanged(int oldAngle, int newAngle) {
        // no-op
    }

    @Override
    public void onRotationDidFinish() {
        // no-op
    }

    @Override
    public boolean canRotate() {
        return false;
    }

    @Override
    public boolean shouldAdjustLayoutOnDrop() {
        return true;
    }

    public abstract WhiteboardItemView createItem();
    public abstract void onInflate(byte[] metaData);
    public abstract byte[] onCompress();
}
