/*
 * Scales its image to the view's width and sets the frame's bottom so the view is exactly as tall
 * as the scaled image, anchored to the top edge.
 */
package com.zentetec.android.zentetec.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitTopImageView extends ImageView{
    public FitTopImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }
    public FitTopImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }
    public FitTopImageView(Context context){
        super(context);
        initView();
    }

    protected void initView(){
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // With no image there is nothing to fit, so the frame is taken as given.
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        Matrix matrix = getImageMatrix();
        // The width ratio is used on both axes, so the image keeps its aspect ratio.
        float scaleFactor = (float)(r - l) / ((float)getDrawable().getIntrinsicWidth());
        matrix.setScale(scaleFactor, scaleFactor);
        setImageMatrix(matrix);
        // Example: a 200x50 drawable in a frame 400 wide scales by 2, so the bottom becomes t+100.
        return super.setFrame(l, t, r, t + Math.round(getDrawable().getIntrinsicHeight()*scaleFactor));
    }
}
