/*
 * Supplies the hockey choices a whiteboard configuration returns: six player color pairs, twelve
 * position labels, three backgrounds, and the item kinds that can be placed on the board. Each
 * getter builds a new array on every call. onRegisterWhiteboardItems needs a Context because it
 * uses it to build the image item views it registers.
 */
package com.soltevex.whiteboard.config;

import android.content.Context;
import android.graphics.Color;

import com.soltevex.whiteboard.R;
import com.soltevex.whiteboard.ui.view.ImageItemView;
import com.soltevex.whiteboard.ui.view.WhiteboardItem;

public class HockeyConfiguration extends WhiteboardConfiguration {

    /**
     * Type identifiers passed to WhiteboardItem.Factory below, one value from 1 to 7 for each kind
     * of item.
     */
    static final int TYPE_PLAYER = 1;
    static final int TYPE_PUCK = 2;
    static final int TYPE_CONE = 3;
    static final int TYPE_TIRE = 4;
    static final int TYPE_STICK = 5;
    static final int TYPE_NET = 6;
    static final int TYPE_LINE = 7;


    @Override
    public PlayerColor[] getPlayerColorOptions() {
        // Each pair is background color first and text color second, as the PlayerColor
        // constructor takes them; for example, the first entry gives a white background with green
        // text.
        return new PlayerColor[] {
                new PlayerColor(Color.WHITE, Color.GREEN),
                new PlayerColor(Color.WHITE, Color.RED),
                new PlayerColor(Color.RED, Color.WHITE),
                new PlayerColor(Color.GREEN, Color.WHITE),
                new PlayerColor(Color.WHITE, Color.BLUE),
                new PlayerColor(Color.BLUE, Color.WHITE)
        };
    }

    @Override
    public String[] getPlayerPositions() {
        // Blank lines only group related labels; callers see one flat array in this order.
        return new String[] {
                "LW",
                "C",
                "RW",

                "F1",
                "F2",
                "F3",

                "G",

                "LD",
                "RD",

                "D",
                "D1",
                "D2"
        };
    }

    /**
     * Player and line items are registered by identifier alone, while the others are registered as
     * ImageItemView instances built here with the context.
     */
    @Override
    public void onRegisterWhiteboardItems(Context context) {
        //register the player item
        WhiteboardItem.Factory.registerPlayerItemTypeIdentifier(TYPE_PLAYER);

        //register the line item
        WhiteboardItem.Factory.registerLineItemTypeIdentifier(TYPE_LINE);

        //register other image items
        WhiteboardItem.Factory.registerImageItem(new ImageItemView(context, R.drawable.cone, TYPE_CONE));
        WhiteboardItem.Factory.registerImageItem(new ImageItemView(context, R.drawable.tire, TYPE_TIRE));
        // Only the stick and the net are made rotatable, and the result of setCanRotate must be
        // cast back to ImageItemView for registerImageItem.
        WhiteboardItem.Factory.registerImageItem((ImageItemView) new ImageItemView(context, R.drawable.hockey_stick, TYPE_STICK).setCanRotate(true));
        WhiteboardItem.Factory.registerImageItem((ImageItemView) new ImageItemView(context, R.drawable.hockey_net, TYPE_NET).setCanRotate(true));
        WhiteboardItem.Factory.registerImageItem(new ImageItemView(context, R.drawable.puck, TYPE_PUCK));
    }

    @Override
    public WhiteboardBackground[] getBackgrounds() {
        // Each entry pairs a name with its full background drawable and its thumbnail drawable.
        return new WhiteboardBackground[] {
                new WhiteboardBackground("WhiteBoard01.png", R.drawable.hockey_background_1, R.drawable.hockey_thumb_1),
                new WhiteboardBackground("WhiteBoard02.png", R.drawable.hockey_background_2, R.drawable.hockey_thumb_2),
                new WhiteboardBackground("WhiteBoard03.png", R.drawable.hockey_background_3, R.drawable.hockey_thumb_3)
        };
    }
}
