/*
 * Lays out a row of buttons, one per mode label, and tracks which label is selected. Each child
 * added through any addView overload is cast to Button and given a click handler that passes its
 * text to setSelectedMode. That method restyles all buttons and notifies the listener. Appearance
 * resource ids must be set before buttons are added or selected, because styles are applied only
 * at those moments.
 */
package com.zentetec.android.zentetec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ModeSelector extends LinearLayout {
    private Context mContext;
    private OnModeSelectedListener mListener;
    private int mSelectedTextStyle;
    private int mSelectedBackground;
    private int mDefaultTextStyle;
    private int mDefaultBackground;
    private String mSelectedModeLabel;

    public ModeSelector(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public ModeSelector(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void addView(View child,
                        int width,
                        int height) {
        // Any child that is not a Button throws a ClassCastException here, so only Buttons may be
        // added, whether by code or from a layout.
        Button button = (Button) child;
        button = prepareChild(button);
        super.addView(button, width, height);
    }

    @Override
    public void addView(View child, int index) {
        Button button = (Button) child;
        button = prepareChild(button);
        super.addView(button, index);
    }

    @Override
    public void addView(View view) {
        Button button = (Button) view;
        button = prepareChild(button);
        super.addView(button);
    }

    @Override
    public void addView(View child,
                        ViewGroup.LayoutParams params) {
        Button button = (Button) child;
        button = prepareChild(button);
        super.addView(button, params);
    }

    /**
     * This replaces any click listener the button already had. The mode is looked up by the
     * button's current text, so renaming a button changes which label it selects.
     */
    private Button prepareChild(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button tb = (Button) v;
                setSelectedMode(tb.getText().toString());
            }
        });
        return button;
    }

    public void addModeButton(String mode, int padding) {
        Button button = new Button(mContext);
        button.setPadding(0, 0, 0, 0);
        // An id of 0 means no appearance was set, so the button keeps its platform background.
        if(mDefaultBackground > 0) {
            button.setBackgroundResource(mDefaultBackground);
        }
        button.setText(mode);
        if(mDefaultTextStyle > 0) {
            button.setTextAppearance(mContext, mDefaultTextStyle);
        }
        // A weight of 1 on each button splits the row's spare width evenly among them. The padding
        // argument becomes equal margins on all four sides.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                               LayoutParams.MATCH_PARENT,
                                               1.0f);
        params.setMargins(padding, padding, padding, padding);
        addView(button, params);
        // set first button as default selected mode
        if(getChildCount() == 1) {
            // This also fires the listener during setup, with index 0.
            setSelectedMode(mode);
        }
    }

    public void addModeButton(String mode) {
        addModeButton(mode, 0);
    }

    /**
     * Labels are compared ignoring case, so "video" matches a button labelled "Video". Matching
     * buttons get the selected style and all others get the default. The index ends as the last
     * match, or -1 when nothing matches, yet the label is still stored and the listener is still
     * called with it.
     */
    public void setSelectedMode(String selectedModeLabel) {
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            Button child = (Button) getChildAt(i);
            String text = child.getText().toString();
            if (text.equalsIgnoreCase(selectedModeLabel)) {
                index = i;
                if(mSelectedTextStyle > 0) {
                    child.setTextAppearance(child.getContext(), mSelectedTextStyle);
                }
                if(mSelectedBackground > 0) {
                    child.setBackgroundResource(mSelectedBackground);
                }
            } else {
                if(mDefaultTextStyle > 0) {
                    child.setTextAppearance(child.getContext(), mDefaultTextStyle);
                }
                if(mDefaultBackground > 0) {
                    child.setBackgroundResource(mDefaultBackground);
                }
            }
        }
        mSelectedModeLabel = selectedModeLabel;
        if(mListener != null) {
            mListener.onModeSelected(this, index, selectedModeLabel);
        }
    }

    public String getSelectedModeLabel() {
        return mSelectedModeLabel;
    }

    /**
     * These ids are only stored. Existing buttons keep their look until the next setSelectedMode
     * call.
     */
    public void setSelectedAppearance(int textStyle, int background) {
        mSelectedTextStyle = textStyle;
        mSelectedBackground = background;
    }

    public void setDefaultAppearance(int textStyle, int background) {
        mDefaultBackground = background;
        mDefaultTextStyle = textStyle;
    }

    public interface OnModeSelectedListener {
        public void onModeSelected(ModeSelector modeSelector, int index, String modeLabel);
    }
}
