/*
 * Draws a bitmap decoded from a drawable resource, fitted to the view through one matrix so that
 * it stays unclipped at the item's angle. The rotation hooks run in order. onRotationWillStart
 * stretches the view over its parent and shifts the matrix into parent coordinates.
 * onRotationAngleChanged rotates the matrix by each angle step about the saved center.
 * onRotationDidFinish shifts the matrix back, resizes the view to the rotated bounds and restores
 * wrap-content placement using margins. While a rotation is running, size changes do not rebuild
 * the matrix.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ImageItemView extends WhiteboardItemView {

    private Bitmap mImage;
    /**
     * The resource id is kept so that createItem and copy can decode the same image again.
     */
    private int mImageResourceId;
    private Paint mPaint;
    private Matrix mMatrix;

    private boolean mCanRotate;

    // Rotation

    private boolean mIsRotating;
    /**
     * Left, top, width and height are captured when rotation starts and fix the rotation center.
     * When rotation finishes, mX and mY become the new margins.
     */
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;


    // Lifecycle

    public ImageItemView(Context context, int imageResourceId, int typeIdentifier) {
        super(context, typeIdentifier);
        setImageResource(imageResourceId);
        initView();
    }

    private void initView() {
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mMatrix = new Matrix();
    }

    public void setImageResource(int imageResourceId) {
        Resources res = getResources();
        mImageResourceId = imageResourceId;
        // The bitmap is decoded synchronously on every call. If the resource cannot be decoded,
        // decodeResource returns null and the next line throws.
        mImage = BitmapFactory.decodeResource(res, mImageResourceId,
                new BitmapFactory.Options());

        setIntrinsicSize(mImage.getWidth(), mImage.getHeight());

        updateMatrix();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // During rotation the view is temporarily match-parent, so rebuilding the fit-to-size
        // matrix here would undo the incremental rotation.
        if (!mIsRotating) {
            updateMatrix();
        }
    }

    private void updateMatrix() {
        int width = getWidth();
        int height = getHeight();
        // Both dimensions are zero before the first layout, so there is nothing to fit the image
        // into yet.
        if (width == 0 && height == 0) {
            return;
        }

        mMatrix.reset();

        // Make sure the image is scaled down enough so it can rotate without being clipped.
        Matrix m = new Matrix();
        // The unscaled bitmap is mapped through the current angle to get its rotated bounding box;
        // for example, a 100x50 image at 90 degrees gives a 50x100 box.
        m.postRotate(getAngle(), mImage.getWidth() / 2f, mImage.getHeight() / 2f);
        RectF originalRect = new RectF(0, 0, mImage.getWidth(), mImage.getHeight());
        RectF rotatedRect = new RectF();
        m.mapRect(rotatedRect, originalRect);
        // The larger side of the rotated box is fitted into the smaller side of the view. For
        // example, a 200x150 view and a 100x100 box give a scale of 1.5.
        float scale = Math.min(width, height) / Math.max(rotatedRect.width(), rotatedRect.height());
        mMatrix.postScale(scale, scale);
        // The two translations together center the scaled, unrotated bitmap in the view, since the
        // combined x shift is (width - scale * imageWidth) / 2. The final rotation about the view
        // center then keeps the bitmap inside the view.
        mMatrix.postTranslate((width - rotatedRect.width() * scale) / 2.0f,
                (height - rotatedRect.height() * scale) / 2.0f);
        float adjustedWidth = rotatedRect.width() - mImage.getWidth();
        float adjustedHeight = rotatedRect.height() - mImage.getHeight();
        mMatrix.postTranslate(scale * adjustedWidth / 2, scale * adjustedHeight / 2);
        mMatrix.postRotate(getAngle(), width / 2f, height / 2f);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mImage != null) {
            canvas.drawBitmap(mImage, mMatrix, mPaint);
        }
    }

    @Override
    public WhiteboardItemView createItem() {
        // This builds a fresh item from the same resource and type; it does not carry over the
        // rotate flag, whereas copy does.
        return new ImageItemView(getContext(), mImageResourceId, getTypeIdentifier());
    }

    @Override
    public WhiteboardItemView copy() {
        WhiteboardItemView copy = super.copy();
        ImageItemView copyImage = (ImageItemView) copy;
        // On top of what the superclass copy sets, the resource is decoded again and the rotate
        // flag is carried over.
        copyImage.setImageResource(mImageResourceId);
        copyImage.setCanRotate(mCanRotate);
        return copy;
    }

    // Rotation

    /**
     * Setting <code>canRotate</code> to <code>true</code> allows the user to rotate
     * the image.
     *
     * @param canRotate <code>true</code> if rotation should be supported.
     * @return <code>this</code> instance.
     */
    public WhiteboardItem setCanRotate(boolean canRotate) {
        mCanRotate = canRotate;
        return this;
    }

    @Override
    public boolean canRotate() {
        return mCanRotate;
    }

    @Override
    public void onRotationWillStart() {
        mIsRotating = true;
        mX = getLeft();
        mY = getTop();
        mWidth = getWidth();
        mHeight = getHeight();

        // Shifting by the old left and top keeps the image at the same place on screen once the
        // view is stretched from its parent's origin.
        mMatrix.postTranslate(mX, mY);

        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onRotationAngleChanged(int oldAngle, int newAngle) {
        // Only the difference between the angles is applied, so repeated calls add up: going from
        // 10 to 30 and then from 30 to 45 rotates by 20 and then by 15, always about the original
        // center.
        mMatrix.postRotate(newAngle - oldAngle, mX + mWidth / 2f, mY + mHeight / 2f);

        invalidate();
    }

    @Override
    public void onRotationDidFinish() {
        // This undoes the parent-origin shift, so the matrix is again relative to the old top-left
        // corner.
        mMatrix.postTranslate(-mX, -mY);

        // Make sure the updated bounds are correct.
        RectF originalRect = new RectF(0, 0, mImage.getWidth(), mImage.getHeight());
        RectF rotatedRect = new RectF();
        mMatrix.mapRect(rotatedRect, originalRect);
        // Each offset is half of how much the bounding box grew. For example, a 100-wide item
        // whose rotated image spans 120 shifts the image right by 10 and the margin left by 10,
        // which keeps the center fixed.
        float xOffset = (rotatedRect.width() - mWidth) / 2f;
        float yOffset = (rotatedRect.height() - mHeight) / 2f;
        mMatrix.postTranslate(xOffset, yOffset);

        // The compound assignment truncates toward zero: mX 50 with an offset of 2.5 becomes 47.
        mX -= xOffset;
        mY -= yOffset;

        // The intrinsic size becomes the rounded rotated box, so the wrap-content layout below
        // matches the drawn image.
        setIntrinsicSize(Math.round(rotatedRect.width()), Math.round(rotatedRect.height()));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = mX;
        params.topMargin = mY;
        setLayoutParams(params);

        // Clear the flag only after the pending layout, so onSizeChanged() doesn't reset the matrix.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mIsRotating = false;
            }
        });
    }

    // Send/Inflate data

    @Override
    public byte[] onCompress() {
        return new byte[0];
    }

    @Override
    public void onInflate(byte[] data) {

    }
}
