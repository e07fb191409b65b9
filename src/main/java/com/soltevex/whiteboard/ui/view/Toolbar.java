/*
 * A slide-out tool panel with three tab buttons (objects, pencil, camera) that is also the source
 * for dragging whiteboard items onto the stage. Tab clicks go through onClick to setMode, which
 * swaps the visible sub-panel and calls hidePanel to slide the shared panel container in or out.
 * Mode changes are reported through Callbacks. The pencil panel's color, width and stroke-type
 * pickers are built once in configureLineOptions; they all edit the single
 * mLineDrawingConfiguration, after which updateLineConfigurationViews re-highlights the choices.
 * Touch and key events go to the DragController, and onTouch plus onDropCompleted put a copy of
 * each dragged item back in its place.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soltevex.whiteboard.R;
import com.soltevex.whiteboard.dragdrop.DragController;
import com.soltevex.whiteboard.dragdrop.DragSource;
import com.soltevex.whiteboard.ui.view.LineDrawingItemView.LineDrawingConfiguration;
import com.soltevex.whiteboard.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class Toolbar extends RelativeLayout implements DragSource, View.OnTouchListener, View.OnClickListener {
    
    /**
     * Where the item grabbed in onTouch came from; onDropCompleted uses the parent and index to
     * reinsert a copy at the same spot.
     */
    private ViewGroup mLastDraggedParent;
    private View      mLastDraggedView;
    private int       mLastDraggedIndex;
    
    /**
     * Receives the touch and key events of this layout through the overrides at the end, so it
     * must be set before events arrive.
     */
    private DragController mDragController;
    
    private Callbacks mCallbacks;
    
    /**
     * Values of mMode; each non-NONE mode has one tab, one drawable and one sub-panel in the
     * mapping methods below.
     */
    public static final int MODE_NONE    = 0x00;
    public static final int MODE_OBJECTS = 0x01;
    public static final int MODE_PENCIL  = 0x02;
    public static final int MODE_CAMERA  = 0x03;
    
    /**
     * Set true once a sub-panel has been made visible, and false as soon as a hide animation
     * starts.
     */
    private boolean mIsShowingPanel;
    /**
     * Set only while the hide animation runs; setMode ignores every call until it ends.
     */
    private boolean mIsAnimatingPanel;
    private int mMode;
    /**
     * When true, starting a drag closes the toolbar, and re-tapping the pencil tab hides the panel
     * but keeps pencil mode.
     */
    private boolean mCollapseOnDrag;
    
    /**
     * Draws a filled circle with a one-pixel black outline; it is the swatch for both the colors
     * and the stroke widths.
     */
    public static class CircleView extends View {
        
        private Paint mCircleFillPaint;
        private Paint mCircleStrokePaint;
        
        private float mRadiusPx;
        
        private int mColor;
        
        public CircleView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            
            initView();
        }
        
        public CircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            
            initView();
        }
        
        public CircleView(Context context) {
            super(context);
            
            initView();
        }
        
        private void initView() {
            mCircleFillPaint = new Paint();
            mCircleFillPaint.setStyle(Paint.Style.FILL);
            mCircleFillPaint.setAntiAlias(true);
            
            mCircleStrokePaint = new Paint();
            mCircleStrokePaint.setStyle(Paint.Style.STROKE);
            mCircleStrokePaint.setColor(Color.BLACK);
            mCircleStrokePaint.setStrokeWidth(1);
            mCircleStrokePaint.setAntiAlias(true);
        }
        
        public void setColor(int color) {
            mColor = color;
            mCircleFillPaint.setColor(color);
            
            invalidate();
        }
        
        public void setCircleRadius(float radius) {
            mRadiusPx = radius;
            
            invalidate();
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            // Both coordinates use the smaller half-dimension, so a 40x60 view draws its circle at
            // (20,20), keeping it in the top-left square.
            float cx = Math.min(Math.round(getWidth() / 2F), Math.round(getHeight() / 2F));
            float cy = cx;
            
            canvas.drawCircle(cx, cy, mRadiusPx, mCircleFillPaint);
            canvas.drawCircle(cx, cy, mRadiusPx, mCircleStrokePaint);
        }
    }
    
    /**
     * Previews a stroke style as a vertical line through the horizontal center, running the full
     * height of the view.
     */
    public static class LineConfigurationView extends View {
        
        private Path mPath;
        
        private Paint mPaint;
        
        public LineConfigurationView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            
            initView();
        }
        
        public LineConfigurationView(Context context, AttributeSet attrs) {
            super(context, attrs);
            
            initView();
        }
        
        public LineConfigurationView(Context context) {
            super(context);
            
            initView();
        }
        
        private void initView() {
            mPath = new Path();
            
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
        }
                
        /**
         * A stroke type matching no case falls through the switch and keeps whatever path effect
         * was set before.
         */
        public void setLineDrawingConfiguration(LineDrawingConfiguration lineConfig) {
            mPaint.setStrokeWidth(lineConfig.strokeWidth);
            mPaint.setColor(lineConfig.color);
            
            switch (lineConfig.strokeType) {
            case LineDrawingItemView.STROKE_TYPE_SOLID:
                mPaint.setPathEffect(null);
                break;
            case LineDrawingItemView.STROKE_TYPE_DASH_1:
                // Intervals alternate drawn and blank lengths: 20 drawn, 10 blank, repeating from
                // phase 0.
                mPaint.setPathEffect(new DashPathEffect(new float[] { 20, 10 }, 0));
                break;
            case LineDrawingItemView.STROKE_TYPE_DASH_2:
                mPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
                break;
            }
            
            invalidate();
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            // The path is rebuilt on each draw so it follows the current width and height.
            mPath.reset();
            mPath.moveTo(getWidth() / 2f, 0);
            mPath.lineTo(getWidth() / 2f, getHeight());
            
            canvas.drawPath(mPath, mPaint);
        }
    }
    
    private ImageButton mBtnObjects;
    private ImageButton mBtnPencil;
    private ImageButton mBtnCamera;
    
    private View mPanelLayout;
    
    private View mPanelObjects;
    private View mPanelPencil;
    private View mPanelCamera;
    
    /**
     * Shared, mutable selection that every picker listener edits in place and passes as the same
     * instance to onLineSelected; it must be set before any picker is clicked, since the listeners
     * and the highlight pass read its fields.
     */
    private LineDrawingConfiguration mLineDrawingConfiguration;
        
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context) {
        super(context);
    }
    
    /**
     * Child views can be looked up only after inflation, so the lookups and the picker creation
     * wait until here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        initView();
    }
    
    public void setShouldCollapseOnDrag(boolean should) {
        mCollapseOnDrag = should;
    }
    
    /**
     * Call only after inflation, because the highlight pass looks up the picker layouts by id.
     */
    public void setLineDrawingConfiguration(LineDrawingConfiguration config) {
        mLineDrawingConfiguration = config;
        
        updateLineConfigurationViews();
    }
    
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }
    
    /**
     * Ends with setMode(MODE_NONE); with mMode still 0 this takes the hide path, which returns at
     * once if the panel container is already GONE.
     */
    private void initView() {
        mBtnObjects = (ImageButton) findViewById(R.id.toolbar_tab_objects);
        mBtnPencil = (ImageButton) findViewById(R.id.toolbar_tab_pencil);
        mBtnCamera = (ImageButton) findViewById(R.id.toolbar_tab_camera);
        
        mBtnObjects.setOnClickListener(this);
        mBtnPencil.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        
        mPanelLayout = findViewById(R.id.toolbar_layout_panel);
        mPanelObjects = findViewById(R.id.toolbar_layout_objects);
        mPanelPencil = findViewById(R.id.toolbar_layout_pencil);
        mPanelCamera = findViewById(R.id.toolbar_layout_camera);
                        
        configureLineOptions();
        
        setMode(MODE_NONE);
    }
    
    /**
     * Builds the three picker columns once; each item carries its value in its tag so
     * updateLineConfigurationViews can match it against the current selection.
     */
    private void configureLineOptions() {
        final Resources resources = getResources();
        
        // colors
        
        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.popup_line_color_layout);
        
        // The array order is the top-to-bottom order of the swatches in the column.
        int[] colors = new int[] { Color.BLUE, Color.RED, Color.GREEN, Color.BLACK, Color.GRAY, Color.parseColor("#FF7F00") };        
        
        for (int i = 0; i < colors.length; ++i) {
            final int color = colors[i];
            
            CircleView iv = new CircleView(getContext());
            iv.setColor(color);
            // A 10dp radius inside the 40dp square swatch.
            iv.setCircleRadius(UIUtils.dipToPx(10, resources));
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(UIUtils.dipToPx(40, resources)), Math.round(UIUtils.dipToPx(40, resources)));
            // Every swatch but the last gets a 16dp gap below it; the check compares values, so it
            // relies on the entries being distinct.
            if (color != colors[colors.length - 1]) {
                lp.bottomMargin = Math.round(UIUtils.dipToPx(16, resources));
            }
            
            // Boxed Integer tag, cast back and compared in updateLineConfigurationViews.
            iv.setTag(color);
            iv.setLayoutParams(lp);
            iv.setBackgroundResource(R.drawable.rounded_rect_border);
                        
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mutates the shared configuration, notifies the callback, then refreshes the
                    // highlights and the stroke-type previews.
                    mLineDrawingConfiguration.color = color;
                    
                    if (mCallbacks != null) {
                        mCallbacks.onLineSelected(mLineDrawingConfiguration);
                    }
                    
                    updateLineConfigurationViews();
                }
            });
            
            colorLayout.addView(iv);
        }
        
        // stroke widths
        
        LinearLayout strokeWidthLayout = (LinearLayout) findViewById(R.id.popup_line_stroke_width_layout);
        
        // Each width doubles as its swatch circle's radius, so the 12dp option draws a 12dp-radius
        // circle inside a 40dp box.
        float[] widths = new float[] { 
                UIUtils.dipToPx(2, resources), 
                UIUtils.dipToPx(4, resources),
                UIUtils.dipToPx(6, resources),
                UIUtils.dipToPx(8, resources),
                UIUtils.dipToPx(10, resources),
                UIUtils.dipToPx(12, resources) };
        
        for (int i = 0; i < widths.length; ++i) {
            final float width = widths[i];
            
            CircleView iv = new CircleView(getContext());
            iv.setColor(Color.BLACK);
            iv.setCircleRadius(width);
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(UIUtils.dipToPx(40, resources)), Math.round(UIUtils.dipToPx(40, resources)));
            if (width != widths[widths.length - 1]) {
                lp.bottomMargin = Math.round(UIUtils.dipToPx(16, resources));
            }
            
            // Stored as a boxed Float; the highlight pass casts the tag back to Float, so the two
            // must stay in step.
            iv.setTag(width);
            iv.setLayoutParams(lp);
            iv.setBackgroundResource(R.drawable.rounded_rect_border);
            
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLineDrawingConfiguration.strokeWidth = width;
                    
                    if (mCallbacks != null) {
                        mCallbacks.onLineSelected(mLineDrawingConfiguration);
                    }
                    
                    updateLineConfigurationViews();
                }
            });
            
            strokeWidthLayout.addView(iv);
        }
        
        // stroke types
        
        LinearLayout strokeTypeLayout = (LinearLayout) findViewById(R.id.popup_line_stroke_type_layout);
        
        int[] types = new int[] { LineDrawingItemView.STROKE_TYPE_SOLID, LineDrawingItemView.STROKE_TYPE_DASH_1, LineDrawingItemView.STROKE_TYPE_DASH_2 };
        
        for (int i = 0; i < types.length; ++i) {
            final int type = types[i];
            
            LineConfigurationView iv = new LineConfigurationView(getContext());
            
            // Initial preview only; updateLineConfigurationViews redraws it with the current color
            // and width.
            LineDrawingConfiguration config = new LineDrawingConfiguration();
            config.strokeType = type;
            config.color = Color.BLACK;
            config.strokeWidth = 8f;
            iv.setLineDrawingConfiguration(config);
            
            // Taller than the swatches (96dp) so the vertical preview line has room to show the
            // dash pattern.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(UIUtils.dipToPx(40, resources)), Math.round(UIUtils.dipToPx(96, resources)));
            if (type != types[types.length - 1]) {
                lp.bottomMargin = Math.round(UIUtils.dipToPx(16, resources));
            }            
            
            iv.setTag(type);
            iv.setLayoutParams(lp);
            iv.setBackgroundResource(R.drawable.rounded_rect_border);
            
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLineDrawingConfiguration.strokeType = type;
                    
                    if (mCallbacks != null) {
                        mCallbacks.onLineSelected(mLineDrawingConfiguration);
                    }
                    
                    updateLineConfigurationViews();
                }
            });
            
            strokeTypeLayout.addView(iv);
        }
    }
    
    /**
     * Runs after every picker change and from setLineDrawingConfiguration: the option that matches
     * gets the solid background, the rest get the plain border.
     */
    private void updateLineConfigurationViews() {
        // color
        
        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.popup_line_color_layout);
        
        for (int i = 0; i < colorLayout.getChildCount(); ++i) {
            View v = colorLayout.getChildAt(i);
            
            Integer color = (Integer) v.getTag();
            // Compares the tag with the current value, so only an exact match is highlighted; a
            // color not in the list leaves no swatch highlighted.
            if (color == mLineDrawingConfiguration.color) {
                v.setBackgroundResource(R.drawable.rounded_rect_border_solid);
            } else {
                v.setBackgroundResource(R.drawable.rounded_rect_border);
            }
        }
        
        // stroke width
        
        LinearLayout strokeWidthLayout = (LinearLayout) findViewById(R.id.popup_line_stroke_width_layout);
        
        for (int i = 0; i < strokeWidthLayout.getChildCount(); ++i) {
            View v = strokeWidthLayout.getChildAt(i);
            
            Float strokeWidth = (Float) v.getTag();
            // Exact float match: a width set from outside that differs even slightly from the
            // listed dp values highlights nothing.
            if (strokeWidth == mLineDrawingConfiguration.strokeWidth) {
                v.setBackgroundResource(R.drawable.rounded_rect_border_solid);
            } else {
                v.setBackgroundResource(R.drawable.rounded_rect_border);
            }
        }
        
        // stroke type
        
        LinearLayout strokeTypeLayout = (LinearLayout) findViewById(R.id.popup_line_stroke_type_layout);
        
        for (int i = 0; i < strokeTypeLayout.getChildCount(); ++i) {
            LineConfigurationView v = (LineConfigurationView) strokeTypeLayout.getChildAt(i);
            
            Integer strokeType = (Integer) v.getTag();
            if (strokeType == mLineDrawingConfiguration.strokeType) {
                v.setBackgroundResource(R.drawable.rounded_rect_border_solid);
            } else {
                v.setBackgroundResource(R.drawable.rounded_rect_border);
            }
            
            // Each stroke-type preview is redrawn with the current color and width, so the column
            // shows every style as it will actually look.
            LineDrawingConfiguration previewConfig = new LineDrawingConfiguration();
            previewConfig.color = mLineDrawingConfiguration.color;
            previewConfig.straightLine = true;
            previewConfig.strokeWidth = mLineDrawingConfiguration.strokeWidth;
            previewConfig.strokeType = strokeType;
            
            v.setLineDrawingConfiguration(previewConfig);
        }
    }
    
    /**
     * Only pencil mode with collapse-on-drag survives a re-tap of its own tab: the panel hides but
     * the mode stays, so drawing can go on.
     */
    private boolean shouldKeepModeActiveOnHide(int mode) {
        return (mode == MODE_PENCIL) && mCollapseOnDrag;
    }
    
    /**
     * Three outcomes: MODE_NONE hides everything and resets the mode after the animation;
     * re-selecting the mode whose panel is showing hides it; any other call swaps sub-panels,
     * shows the container and reports the change at once.
     */
    public void setMode(final int mode) {
        if (mIsAnimatingPanel) {
            // can't set mode while animating
            return;
        }
        
        // Deselects the current tab before any change, except in the keep-active case; for
        // example, with mode PENCIL and collapse on, tapping pencil again makes this condition
        // false, so the pencil tab stays highlighted while the panel slides away.
        if ((mMode != MODE_NONE) && !(mode == mMode && shouldKeepModeActiveOnHide(mode))) {
            final ImageButton tab = tabForMode(mMode);
            if (tab != null) {
                tab.setSelected(false);                
                tab.setBackgroundColor(Color.TRANSPARENT);
                tab.setImageResource(resourceForMode(mMode));
            }
        }
        
        if (mode == MODE_NONE) {
            // hide panel
            
            hidePanel(true, true);
        } else if (mMode == mode && mIsShowingPanel) {
            // Reached when the showing mode is tapped again; the mode resets to NONE after the
            // animation unless shouldKeepModeActiveOnHide holds.
            hidePanel(true, !shouldKeepModeActiveOnHide(mode));
        } else {
            // hide last panel
            
            View lastPanel = panelForMode(mMode);
            // From MODE_NONE, panelForMode returns the container itself, which is set GONE here
            // and then shown again by hidePanel(false, true) just below.
            if (lastPanel != null) {
                lastPanel.setVisibility(View.GONE);
            }
            
            // show panel
            
            hidePanel(false, true);
            
            // highlight tab button
            
            int lastMode = mMode;
            // When switching straight between two modes the container is already visible, so
            // hidePanel returns without animating and only the sub-panels swap; lastMode is
            // captured first so the callback gets both values.
            mMode = mode;
            
            ImageButton tab = tabForMode(mMode);
            if (tab != null) {
                // The selected tab gets a fixed grey background; deselection in the block above
                // sets it back to transparent.
                tab.setBackgroundColor(Color.parseColor("#CCCCCC"));
                tab.setSelected(true);
            }
            
            // After a kept-active hide, tapping pencil again lands here with mMode already PENCIL,
            // so the sub-panel is shown again and the callback reports PENCIL to PENCIL.
            View panel = panelForMode(mMode);
            if (panel != null) {
                panel.setVisibility(View.VISIBLE);
                // Only set when the mode has a sub-panel.
                mIsShowingPanel = true;
            }
            
            // notify delegate
            
            if (mCallbacks != null) {
                mCallbacks.onToolbarModeChanged(lastMode, mMode);
            }
        }
    }

    /**
     * With hide true the container slides left by its own width and becomes GONE at the end; with
     * hide false it becomes visible and slides in from the left. shouldChangeMode is used only
     * when hiding.
     */
    private void hidePanel(final boolean hide, final boolean shouldChangeMode) {
        // Returns if the container is already GONE for a hide or already visible for a show, so
        // repeated calls start no second animation and, when hiding, fire no mode callback.
        if ((mPanelLayout.getVisibility() == View.GONE) == hide) {
            // already in the correct state
            return;
        }
        
        if (hide) {
            mIsShowingPanel = false;
            
            // X moves from 0 to -1 times the container's own width while Y stays put, over 200 ms.
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                
                @Override
                public void onAnimationRepeat(Animation animation) {}
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes wait for the end so the slide can be seen; the current
                    // sub-panel is hidden too, so the next show starts with only the chosen panel
                    // visible.
                    mPanelLayout.setVisibility(View.GONE);
                    
                    View panel = panelForMode(mMode);
                    if (panel != null) {
                        panel.setVisibility(View.GONE);
                    }
                    
                    // restore interactive state
                    mIsAnimatingPanel = false;
                    
                    // The lock is cleared before the callback, so a listener may call setMode from
                    // inside it.
                    if (shouldChangeMode) {
                        int lastMode = mMode;
                        
                        mMode = MODE_NONE;
                        
                        if (mCallbacks != null) {
                            mCallbacks.onToolbarModeChanged(lastMode, mMode);
                        }
                    }
                }
            });
            
            // lock interactive state
            
            mIsAnimatingPanel = true;
            
            // The lock is set before the animation starts, so setMode calls during the 200 ms are
            // dropped.
            mPanelLayout.startAnimation(animation);
        } else {
            // Made visible first so the slide-in can be drawn; no lock is taken while showing.
            mPanelLayout.setVisibility(View.VISIBLE);
            
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(200);
            
            mPanelLayout.startAnimation(animation);
        }
    }
    
    /**
     * Returns null for MODE_NONE or any unknown mode, which callers check before use.
     */
    private ImageButton tabForMode(int mode) {
        switch (mode) {
        case MODE_OBJECTS:
            return mBtnObjects;
        case MODE_PENCIL:
            return mBtnPencil;
        case MODE_CAMERA:
            return mBtnCamera;
        }
        return null;
    }
    
    /**
     * Returns 0 for modes without a tab; it is only reached after tabForMode returned a tab, so
     * only the three listed modes get here.
     */
    private int resourceForMode(int mode) {
    	switch (mode) {
    		case MODE_OBJECTS:
    			return R.drawable.tab_objects;
    		case MODE_PENCIL:
    			return R.drawable.tab_pencil;
    		case MODE_CAMERA:
    			return R.drawable.tab_camera;
    		default: return 0;
    	}
    }
    
    /**
     * MODE_NONE maps to the whole container rather than a sub-panel, which setMode and the hide
     * animation rely on when no mode is active.
     */
    private View panelForMode(int mode) {
        switch (mode) {
        case MODE_NONE:
            return mPanelLayout;
        case MODE_OBJECTS:
            return mPanelObjects;
        case MODE_PENCIL:
            return mPanelPencil;
        case MODE_CAMERA:
            return mPanelCamera;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnObjects) {
            setMode(MODE_OBJECTS);
        } else if (v == mBtnPencil) {
        	setMode(MODE_PENCIL);
        } else if (v == mBtnCamera) {
        	setMode(MODE_CAMERA);
        }
    }
    
    @Override
    public void setDragController(DragController dragger) {
        this.mDragController = dragger;
    }
    
    @Override
    public void onDropCompleted(View target, boolean success) {
        // Only WhiteboardItemView drags are replaced, whether or not the drop succeeded, using the
        // parent and index recorded in onTouch; the copy gets this touch listener so it can be
        // dragged again.
        if (mLastDraggedView instanceof WhiteboardItemView) {
            // Put a fresh copy of the dragged item back at its old place so items can keep being dragged from the toolbar
            WhiteboardItemView clone = ((WhiteboardItemView) mLastDraggedView).copy();
            clone.setOnTouchListener(this);
            // Builds a new params object for the copy from the original's params.
            clone.setLayoutParams(new ViewGroup.LayoutParams(mLastDraggedView.getLayoutParams()));
            
            mLastDraggedParent.addView(clone, mLastDraggedIndex);
        }
    }
    
    /**
     * Applies to every item found by the recursive search, including items inside nested panels.
     */
    public void setStageLayout(StageLayout stageLayout) {
        for (WhiteboardItem item : getWhiteboardItems()) {
            item.setStageLayout(stageLayout);
        }
    }
    
    public List<WhiteboardItem> getWhiteboardItems() {
        return getWhiteboardItems(this);
    }
    
    /**
     * Depth-first in child order; a view that is a WhiteboardItem is collected but not searched
     * further, even if it is itself a ViewGroup.
     */
    public List<WhiteboardItem> getWhiteboardItems(ViewGroup root) {
        List<WhiteboardItem> items = new ArrayList<WhiteboardItem>();
        
        for (int i = 0; i < root.getChildCount(); ++i) {
            View child = root.getChildAt(i);
            
            if (child instanceof WhiteboardItem) {
                items.add((WhiteboardItem) child);
            } else if (child instanceof ViewGroup) {
                items.addAll(getWhiteboardItems((ViewGroup) child));
            }
        }
        
        return items;
    }
    
    /**
     * onToolbarModeChanged can report the same mode as last and new, and for hides it fires at the
     * end of the animation rather than on the click.
     */
    public static interface Callbacks {
        void onToolbarModeChanged(int lastMode, int newMode);
        
        void onLineSelected(LineDrawingConfiguration lineConfig);
    }

    /*
     * Below methods overwrite the super classes so that we can use this RelativeLayout
     * as a dragging container.
     */
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees each key event first; only events it declines reach the normal
        // dispatch.
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is left wholly to the controller, so children receive touches only when it
        // declines.
        return mDragController.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch on the layout itself goes to the controller, whether or not a drag is in
        // progress.
        return mDragController.onTouchEvent(ev);
    }
    
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController.dispatchUnhandledMove(focused, direction);
    }
    
    /*
     * Override the OnTouchListener methods
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first touch of a gesture starts a drag; the view, its parent and its index are
        // recorded first so onDropCompleted can put a copy back there.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastDraggedParent = (ViewGroup) v.getParent();
            mLastDraggedView = v;
            mLastDraggedIndex = mLastDraggedParent.indexOfChild(v);

            mDragController.startDrag(v, this, v, DragController.DRAG_ACTION_COPY);

            // With collapse on, the panel slides away as soon as a drag begins, and the mode
            // resets to NONE when the animation ends.
            if (mCollapseOnDrag) {
                setMode(MODE_NONE);
            }

            // Returning true consumes the down event so the rest of the gesture keeps coming to
            // this listener.
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean allowDrag() {
        // Every drag from the toolbar is allowed.
        return true;
    }
}
