package com.soltevex.whiteboard.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Floating image of a dragged view, drawn in the overlay of the window's root view.
 */
public class DragShadow extends View {

    private final Bitmap mBitmap;
    private ViewGroup mRoot;

    public DragShadow(Context context, View view) {
        super(context);
        mBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mBitmap));
        setAlpha(0.7f);
    }

    public void show(ViewGroup root, int left, int top) {
        mRoot = root;
        root.getOverlay().add(this);
        move(left, top);
    }

    /** Places the shadow's top-left at the given point of the root view. */
    public void move(int left, int top) {
        layout(left, top, left + mBitmap.getWidth(), top + mBitmap.getHeight());
    }

    public void remove() {
        if (mRoot != null) {
            mRoot.getOverlay().remove(this);
            mRoot = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}
