/*
 * Shows a dropdown with one swatch for each player color option in the configuration. Tapping a
 * swatch reports that color, along with the isAway flag given at construction, to the registered
 * callbacks and then closes the popup. Any dismissal clears the callbacks, so setCallbacks has to
 * be called again before a dismissed popup is shown a second time.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soltevex.whiteboard.R;
import com.soltevex.whiteboard.config.WhiteboardConfiguration;

public class ColorSelectionPopup extends PopupWindow {

    public interface Callbacks {
        void onPlayerColorSelected(WhiteboardConfiguration.PlayerColor playerColor, boolean isAway);
    }

    private Callbacks mCallbacks;

    /**
     * The swatches are built once, here, from the shared configuration. The stage layout and
     * isAway flag are handed unchanged to every swatch, and isAway is also passed back in the
     * callback.
     */
    public ColorSelectionPopup(final View anchorView, final StageLayout stageLayout, final boolean isAway) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Context context = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popup_color_selection, null, false);
        LinearLayout colorSelectorLayout = (LinearLayout) contentView.findViewById(R.id.popup_color_selector_layout);

        WhiteboardConfiguration config = WhiteboardConfiguration.getConfiguration();

        WhiteboardConfiguration.PlayerColor[] colors = config.getPlayerColorOptions();
        for (final WhiteboardConfiguration.PlayerColor color : colors) {
            PlayerItemView colorView = new PlayerItemView(context, 0);
            colorView.setColors(color.backgroundColor, color.textColor);
            colorView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            colorView.setStageLayout(stageLayout);
            colorView.setIsAway(isAway);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check is needed because callbacks are optional and are cleared as
                    // soon as the popup is dismissed.
                    if (mCallbacks != null) {
                        mCallbacks.onPlayerColorSelected(color, isAway);
                    }
                    // Dismissing also runs the dismiss listener below, which drops the callback
                    // reference.
                    dismiss();
                }
            });

            colorSelectorLayout.addView(colorView);
        }

        setContentView(contentView);
        setTouchable(true);
        // Touching outside the popup dismisses it; on older platforms this works only if a
        // background drawable is set, which the next line does with a transparent one.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mCallbacks = null;
            }
        });
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void show(View anchorView) {
        // Measure view, needed in order to layout it.
        View contentView = getContentView();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The offsets of the anchor's width and minus its height put the popup's top-left at the
        // anchor's top-right corner instead of below the anchor. For example, a 48x48 anchor gives
        // offsets (48, -48).
        showAsDropDown(anchorView, anchorView.getWidth(), -anchorView.getHeight());
    }
}
