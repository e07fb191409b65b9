/*
 * Records a freehand or straight stroke from touches and then turns it into a positioned
 * whiteboard item whose view tightly wraps the path. While drawing, raw touches build a path and a
 * list of rounded points. When the finger lifts, onFinishedDrawing moves the path into local
 * coordinates, sizes and places the view, copies the points for hit-testing, and only then
 * installs the stored touch listener. After that, touches reach the view only when they land near
 * a segment of the stroke. onCompress and onInflate write and read color, width, dash type and
 * points as little-endian data in density-independent units within a square frame.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltevex.whiteboard.util.UIUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class LineDrawingItemView extends WhiteboardItemView {

    /**
     * These codes are written into the serialized data and read back by setStrokeType, so their
     * values must stay stable.
     */
    public static final int STROKE_TYPE_SOLID = 0;
    public static final int STROKE_TYPE_DASH_1 = 1;
    public static final int STROKE_TYPE_DASH_2 = 2;

    /**
     * Through setStrokeWidth, this value also becomes the padding around the path's bounds.
     */
    private static final float DEFAULT_STROKE_WIDTH = 6f;
    /**
     * A move shorter than this on both axes is ignored, which thins out the recorded points.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    public interface Callbacks {
        void onLineFinishedDrawing(LineDrawingItemView line);
    }

    public static class LineDrawingConfiguration {
        public float strokeWidth;
        public int strokeType;
        public int color;
        public boolean straightLine;
    }

    private Callbacks mCallbacks;
    private Paint mPaint;
    private Path mPath;

    private float mX;
    private float mY;
    private float mFirstX;
    private float mFirstY;
    /**
     * These are the rounded path vertices in view coordinates. While drawing in straight-line
     * mode, the list holds only the start point and the latest point.
     */
    private ArrayList<Point> mPoints;

    private int mStrokeType;

    /**
     * The distance between canvas coordinates [0,0] and this view's [0,0] coordinate.
     */
    private float mPadding;

    /**
     * The x coordinate in the stage of this view's [0,0] point.
     */
    private float mLeft;

    /**
     * The y coordinate in the stage of this view's [0,0] point.
     */
    private float mTop;

    /**
     * The size captured when rotation starts, used to place the rotation center.
     */
    private int mWidth;
    private int mHeight;

    private boolean mIsStraightLine;
    private boolean mFinishedDrawing;

    /**
     * The array of points the user touched.
     * The array's indices are interpreted as pairs of an x and a y coordinate:
     * [x1][y1][x2][y2][x3][y3]...
     */
    private float[] mTouchPoints;

    /**
     * The listener is held back until drawing finishes so that it cannot intercept the drawing
     * gestures.
     */
    private OnTouchListener mOnTouchListener;

    public LineDrawingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LineDrawingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LineDrawingItemView(Context context, int typeIdentifier) {
        super(context, typeIdentifier);
        initView();
    }

    private void initView() {
        mPath = new Path();
        mPoints = new ArrayList<Point>();
        // The array stays empty until onFinishedDrawing, so hit-testing finds nothing before then.
        mTouchPoints = new float[]{};

        // Params for line drawing
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        setStrokeWidth(DEFAULT_STROKE_WIDTH);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setStrokeType(int strokeType) {
        mStrokeType = strokeType;

        // An unknown code still gets stored but leaves the previous path effect in place.
        switch (strokeType) {
            case STROKE_TYPE_SOLID:
                mPaint.setPathEffect(null);
                break;

            case STROKE_TYPE_DASH_1:
                mPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
                break;

            case STROKE_TYPE_DASH_2:
                mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                break;
        }
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
        // The padding equals the full stroke width, which is twice the half-width the stroke
        // extends past the path, so thick strokes are not clipped at the view's edges.
        mPadding = strokeWidth;
        invalidate();
    }

    public void setStraightLine(boolean straightLine) {
        mIsStraightLine = straightLine;
        invalidate();
    }

    // Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public WhiteboardItemView createItem() {
        return new LineDrawingItemView(getContext(), getTypeIdentifier());
    }

    @Override
    public void onInflate(byte[] data) {

        // This reads the layout that onCompress writes: frame width and height, then red, green,
        // blue and alpha as 0-1 floats, then stroke width and type as ints, then the point count
        // and the x,y float pairs. Alpha is read last but passed first to Color.argb.
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        float originalWidth = bb.getFloat();
        float originalHeight = bb.getFloat();
        float redColor = bb.getFloat();
        float greenColor = bb.getFloat();
        float blueColor = bb.getFloat();
        float alpha = bb.getFloat();
        setColor(Color.argb(Math.round(alpha * 255), Math.round(redColor * 255),
                Math.round(greenColor * 255), Math.round(blueColor * 255)));
        setStrokeWidth(UIUtils.dipToPx(bb.getInt(), getResources()));
        setStrokeType(bb.getInt());

        // The frame is shifted so its center lands on the first frame's center. For example, a
        // 100-wide frame with centerX 300 gives an xOffset of 250, so a stored x of 0 becomes 250
        // before the density is applied.
        float xOffset = getTimeline()[0].centerX - originalWidth / 2f;
        float yOffset = getTimeline()[0].centerY - originalHeight / 2f;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int nPoints = bb.getInt();
        Log.i("AAA", "nPoints" + nPoints);
        for (int i = 0; i < nPoints; i++) {
            // Stored dp values are converted to pixels using the display density only.
            float xPos = (bb.getFloat() + xOffset) * dm.density;
            float yPos = (bb.getFloat() + yOffset) * dm.density;
            addPoint(xPos, yPos);
        }
        // This runs the same finishing step as a finger lift, but it neither sets the position nor
        // calls back.
        onFinishedDrawing();
    }

    @Override
    public byte[] onCompress() {
        //save in proportion to deviceIndependentPixels fixed frame
        //(1 pixel at 160 dpi is 1 device independent pixel)
        ByteBuffer bb = ByteBuffer.allocate(9 * 4 + 8 * mPoints.size()).order(ByteOrder.LITTLE_ENDIAN);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // This is the number of pixels per dp at the current stage scale; dividing by it gives dp
        // at scale 1.
        float deviceIndependentPixelInScale = dm.density * getStageLayout().scale;
        // Points are expressed within a square as wide as the view's larger side and centered on
        // the view. For example, a 200x100 view uses a 200 square, with y shifted by 50; at
        // density 2 and scale 1 the frame is saved as 100x100.
        float maxSize = Math.max(getWidth(), getHeight());
        float scaledWidth = maxSize / deviceIndependentPixelInScale;
        float scaledHeight = scaledWidth;
        float xOffset = (maxSize - getWidth()) / 2.0f;
        float yOffset = (maxSize - getHeight()) / 2.0f;

        bb.putFloat(scaledWidth);
        bb.putFloat(scaledHeight);
        bb.putFloat(Color.red(mPaint.getColor()) / 255f);
        bb.putFloat(Color.green(mPaint.getColor()) / 255f);
        bb.putFloat(Color.blue(mPaint.getColor()) / 255f);
        bb.putFloat(Color.alpha(mPaint.getColor()) / 255f);
        // The stroke width is saved as whole dp at stage scale 1, like the points, so fractional
        // widths are rounded.
        int strokeWidth = Math.round(mPaint.getStrokeWidth() / deviceIndependentPixelInScale);
        bb.putInt(strokeWidth);
        bb.putInt(mStrokeType);
        bb.putInt(mPoints.size());
        for (int i = 0; i < mPoints.size(); i++) {
            bb.putFloat((mPoints.get(i).x + xOffset) / deviceIndependentPixelInScale);
            bb.putFloat((mPoints.get(i).y + yOffset) / deviceIndependentPixelInScale);
        }
        return bb.array();
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        if (!mFinishedDrawing) {
            // Keep the listener until drawing has finished.
            mOnTouchListener = onTouchListener;
        } else {
            super.setOnTouchListener(onTouchListener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFinishedDrawing) {
            // Once drawn, touches are filtered in dispatchTouchEvent, since the line's shape
            // might differ from the view's bounds rect.
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                invalidate();
                break;
        }
        // Consuming the down event is what lets the view receive the following move and up events;
        // a cancel or any other action is consumed without changing the path.
        return true;
    }

    private void onTouchStart(float x, float y) {
        // A down event restarts the stroke from scratch, clearing both the path and the point
        // list.
        mPath.reset();
        mPath.moveTo(x, y);
        mFirstX = mX = x;
        mFirstY = mY = y;
        Point p = new Point();
        p.x = Math.round(mX);
        p.y = Math.round(mY);
        mPoints.clear();
        mPoints.add(p);
    }

    private void onTouchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // A point is recorded when either axis reaches the tolerance: a move of (3, 4) qualifies,
        // but (3, 3) does not.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
            Point p = new Point();
            p.x = Math.round(mX);
            p.y = Math.round(mY);

            // In straight-line mode the path is redrawn from the start point on every move, and
            // the point list is kept as [start, latest] by replacing index 1.
            if (mIsStraightLine) {
                mPath.rewind();
                mPath.moveTo(mFirstX, mFirstY);
                if (mPoints.size() > 1) {
                    mPoints.remove(1);
                }
                mPoints.add(1, p);
            } else {
                mPoints.add(p);
            }
            mPath.lineTo(mX, mY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finished line accepts a touch only near its stroke; returning false lets the touch
        // pass to views underneath.
        if (mFinishedDrawing) {
            if (isPathClicked(ev)) {
                return super.dispatchTouchEvent(ev);
            } else {
                return false;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void onTouchUp() {
        // This must run first, because it moves the path into local coordinates and computes
        // mLeft, mTop and the intrinsic size used below.
        onFinishedDrawing();

        // Set the position (in terms of stage coords) of the line's center for the first keyframe.
        int snapshotIndex = 0;
        WhiteboardItem.Frame[] timeline = getTimeline();
        for (int i = 0; i < timeline.length; i++) {
            if (timeline[i].keyframe) {
                snapshotIndex = i;
                break;
            }
        }

        // The view center is converted from parent pixels to stage units by subtracting the stage
        // offset and dividing by the scale. For example, mLeft 110, width 40, leftOffset 30 and
        // scale 2 give (110 + 20 - 30) / 2 = 50.
        int stageX = Math.round((mLeft + getIntrinsicWidth() / 2f - getStageLayout().leftOffset)
                / getStageLayout().scale);
        int stageY = Math.round((mTop + getIntrinsicHeight() / 2f - getStageLayout().topOffset)
                / getStageLayout().scale);
        setPosition(stageX, stageY, snapshotIndex);

        if (mCallbacks != null) {
            mCallbacks.onLineFinishedDrawing(this);
        }
    }

    private void onFinishedDrawing() {
        // The returned bounds are taken before the offset, so cx, cy, mLeft and mTop stay in the
        // coordinates the path was drawn in.
        RectF rect = updateBounds();
        float cx = rect.centerX();
        float cy = rect.centerY();
        mLeft = rect.left - mPadding;
        mTop = rect.top - mPadding;

        int linePointsLength = mPoints.size();
        // The copy is made after the offset, so the hit-test points are in local view coordinates.
        mTouchPoints = new float[2 * linePointsLength];

        for (int i = 0; i < linePointsLength; i++) {
            Point p = mPoints.get(i);
            mTouchPoints[i * 2] = p.x;
            mTouchPoints[i * 2 + 1] = p.y;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the intrinsic size is the bounds plus padding on each side, these margins equal
        // the bounds' left and top minus the padding, give or take rounding.
        params.leftMargin = Math.round(cx - getIntrinsicWidth() / 2f);
        params.topMargin = Math.round(cy - getIntrinsicHeight() / 2f);
        setLayoutParams(params);

        // The flag is set before the listener call so that the override passes the listener
        // straight to the superclass instead of storing it again.
        mFinishedDrawing = true;
        setOnTouchListener(mOnTouchListener);
    }

    public void addPoint(float touchX, float touchY) {
        // The first point of an empty list starts a new contour, and later points are joined to
        // it.
        if (mPoints.isEmpty()) {
            mPath.moveTo(touchX, touchY);
        } else {
            mPath.lineTo(touchX, touchY);
        }
        mPoints.add(new Point(Math.round(touchX), Math.round(touchY)));
    }

    private RectF updateBounds() {
        // Update the path to be "local" to this view by offsetting it so the upper-left corner ==
        // (0,0). Then change the intrinsic size to be the path's bounding rect.

        RectF pathBounds = new RectF();
        mPath.computeBounds(pathBounds, false /* accountForControlPoints */);

        // The path moves so that its bounding box starts at (padding, padding). For example, with
        // a left bound of 120 and padding of 6, dx is -114.
        offsetPath(-pathBounds.left + mPadding, -pathBounds.top + mPadding);

        setIntrinsicSize(
                Math.round(pathBounds.width() + mPadding * 2),
                Math.round(pathBounds.height() + mPadding * 2));

        return pathBounds;
    }

    @Override
    public void onStageLayoutChanged(StageLayout oldLayout, StageLayout newLayout) {
        // Scale the line, and update the stroke width.
        scalePath(oldLayout.scale, newLayout.scale);
        // The width is rescaled by the ratio of new scale to old scale, so 6 px at scale 1 becomes
        // 9 px at 1.5; this also resets the padding.
        setStrokeWidth(mPaint.getStrokeWidth() / oldLayout.scale * newLayout.scale);

        super.onStageLayoutChanged(oldLayout, newLayout);
    }

    private void offsetPath(float dx, float dy) {
        mPath.offset(dx, dy);

        // Also update our points
        int intDx = Math.round(dx);
        int intDy = Math.round(dy);
        for (Point point : mPoints) {
            point.offset(intDx, intDy);
        }

        Matrix m = new Matrix();
        m.postTranslate(dx, dy);
        m.mapPoints(mTouchPoints);
    }

    private void scalePath(float oldScale, float newScale) {
        Matrix m = new Matrix();
        float factor = newScale / oldScale;
        m.postScale(factor, factor);
        mPath.transform(m);

        // Also update our points
        for (Point point : mPoints) {
            // Each rescale rounds the integer points again, applying the same factor as the path
            // transform.
            point.x = Math.round(point.x / oldScale * newScale);
            point.y = Math.round(point.y / oldScale * newScale);
        }

        m.mapPoints(mTouchPoints);
    }

    // Rotation

    @Override
    public boolean canRotate() {
        return false;
    }

    @Override
    public void onRotationWillStart() {
        mLeft = getLeft();
        mTop = getTop();
        mWidth = getWidth();
        mHeight = getHeight();

        // The path moves into parent coordinates before the view is stretched over its parent, so
        // the drawing stays in place on screen.
        offsetPath(mLeft, mTop);

        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onRotationAngleChanged(int oldAngle, int newAngle) {
        Matrix m = new Matrix();
        // The path and the hit-test points are rotated by the angle difference about the item
        // center captured at the start.
        m.postRotate(newAngle - oldAngle, mLeft + mWidth / 2f, mTop + mHeight / 2f);
        mPath.transform(m);
        m.mapPoints(mTouchPoints);

        invalidate();
    }

    @Override
    public void onRotationDidFinish() {
        // Make sure the left/top/width/height values are correct.

        RectF pathBounds = new RectF();
        mPath.computeBounds(pathBounds, false /* accountForControlPoints */);

        // Placement is recomputed from the rotated path in the same way as onFinishedDrawing:
        // bounds become local with padding, and the view is centered on the path.
        mLeft = pathBounds.left - mPadding;
        mTop = pathBounds.top - mPadding;

        float centerX = pathBounds.centerX();
        float centerY = pathBounds.centerY();

        offsetPath(-pathBounds.left + mPadding, -pathBounds.top + mPadding);

        int width = Math.round(pathBounds.width() + mPadding * 2);
        int height = Math.round(pathBounds.height() + mPadding * 2);
        setIntrinsicSize(width, height);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.round(centerX - width / 2f);
        params.topMargin = Math.round(centerY - height / 2f);
        setLayoutParams(params);
    }

    // Detect click

    static final float EPSILON = 25.0f;

    /**
     * Returns the distance between two points.
     *
     * @return distance between the two points.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt((Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2)));
    }


    /**
     * Checks if a point exists on a line.
     *
     * @return returns true if a testPoint exists on a line (within a certain margin of error)
     */
    public static boolean isPointOnLine(float x1, float y1, float x2, float y2, Point testPoint) {
        double a = distance(x1, y1, testPoint.x, testPoint.y);
        double b = distance(testPoint.x, testPoint.y, x2, y2);
        double c = distance(x1, y1, x2, y2);
        // This is a triangle-inequality test: a + b equals c only for points on the segment, and
        // the 25 px slack widens the hit zone. For example, with the segment (0,0)-(100,0) and the
        // point (50,10), a + b is about 101.98, and 1.98 is below 25, so it counts as a hit.
        if (Math.abs(a + b - c) < EPSILON) {
            return true;
        }
        return false;
    }

    /**
     * Detects if a screen touch is on the line path.
     *
     * @return true if the path was clicked.
     */
    public boolean isPathClicked(MotionEvent ev) {
        Point touchPoint = new Point();
        touchPoint.x = Math.round(ev.getX());
        touchPoint.y = Math.round(ev.getY());
        // Consecutive point pairs are treated as segments. With fewer than two points, meaning a
        // length under 4, the loop does not run and no touch counts as a hit.
        for (int i = 0; i < mTouchPoints.length - 3; i += 2) {
            float x1 = mTouchPoints[i];
            float y1 = mTouchPoints[i + 1];
            float x2 = mTouchPoints[i + 2];
            float y2 = mTouchPoints[i + 3];
            boolean isPointOnLine = isPointOnLine(x1, y1, x2, y2, touchPoint);
            if (isPointOnLine)
                return true;
        }
        return false;
    }

    @Override
    public boolean shouldAdjustLayoutOnDrop() {
        return false;
    }
}
