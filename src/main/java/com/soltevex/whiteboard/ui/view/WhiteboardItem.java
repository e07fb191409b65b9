/*
 * Declares the contract every whiteboard item implements: its view, a type identifier, byte
 * serialization with a per-frame timeline, stage placement and rotation. Frame holds one time step
 * of position and visibility. The static Factory maps type identifiers back to concrete items when
 * saved data is inflated.
 */
package com.soltevex.whiteboard.ui.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * Generic interface for all Items that reside on a whiteboard.
 */
public interface WhiteboardItem {    
    /**
     * One time step of an item: its center position, whether it is a keyframe and whether it is
     * shown on stage.
     */
    public static class Frame {
        int centerX;
        int centerY;
        boolean keyframe;
        boolean onStage;
        
        /**
         * Every slot holds a default Frame with all fields zero or false, so callers never see
         * null entries; a count of 0 gives an empty array.
         */
        public static Frame[] createEmptyTimeline(int frameCount) {
            Frame[] timeline = new Frame[frameCount];
            
            for (int i = 0; i < frameCount; ++i) {
                timeline[i] = new Frame();
            }
            
            return timeline;
        }
    }
    
    /*
     * Item data, position and timeline.
     */
    View getView();
    int getTypeIdentifier();
    byte[] compress();
    WhiteboardItem inflate(byte[] metadata, Frame[] timeline, StageLayout stageLayout);
    void setStageLayout(StageLayout stageLayout);
    StageLayout getStageLayout();
    void setPosition(int x, int y, int time);
    void locateInTime(int time, StageLayout stageLayout);
    Frame[] getTimeline();
    void setTimeline(Frame[] timeline);
    boolean shouldAdjustLayoutOnDrop();
    
    /*
     * Rotation.
     */
    boolean canRotate();
    int getAngle();
    void setAngle(int angle);
    void onRotationWillStart();
    void onRotationDidFinish();
        
    /**
     * Static registry shared by the whole process; the identifiers must be registered before
     * inflateItem can tell line and player items apart.
     */
    public static class Factory {
        /**
         * Both are 0 until registered and are set back to 0 by clearRegisteredItems.
         */
        private static int sLineTypeIdentifier;
        private static int sPlayerTypeIdentifier;
        private static SparseArray<ImageItemView> sRegisteredImageItems = new SparseArray<ImageItemView>();
        
        public static void registerLineItemTypeIdentifier(int typeIdentifier) {
            Factory.sLineTypeIdentifier = typeIdentifier;
        }
        
        public static LineDrawingItemView createLineItem(Context context) {
            return new LineDrawingItemView(context, sLineTypeIdentifier);
        }
        
        public static void registerPlayerItemTypeIdentifier(int typeIdentifier) {
            Factory.sPlayerTypeIdentifier = typeIdentifier;
        }
        
        public static PlayerItemView createPlayerItem(Context context) {
            return new PlayerItemView(context, sPlayerTypeIdentifier);
        }
        
        /*
         * Inflated ImageItemView instances are banked by their typeIdentifier for 
         * future item creation.
         */
        public static void registerImageItem(ImageItemView imageItem) {
            // A later item with the same identifier replaces the earlier one.
            sRegisteredImageItems.put(imageItem.getTypeIdentifier(), imageItem);
        }
        
        public static WhiteboardItem inflateItem(Context context, int typeIdentifier, byte[] metadata, Frame[] timeline, StageLayout stageLayout) {
            WhiteboardItem item = null;
            
            // Checked in the order line, player, image registry; with nothing registered both
            // identifiers are 0, so a typeIdentifier of 0 yields a line item.
            if (sLineTypeIdentifier == typeIdentifier) {
                item = createLineItem(context);
            } else if (sPlayerTypeIdentifier == typeIdentifier) {
                item = createPlayerItem(context);
            } else {
                // check if we have an inflated item for this type
                item = sRegisteredImageItems.get(typeIdentifier);
            }
            
            // Unknown identifiers return null without calling inflate; for image types, inflate
            // runs on the banked instance and its return value is what the caller gets.
            if (item == null) {
                return null;
            }
                
            return item.inflate(metadata, timeline, stageLayout);
        }
        
        /**
         * Returns copies rather than the banked instances, in ascending identifier order because
         * SparseArray keeps its keys sorted.
         */
        public static ImageItemView[] getImageItems() {
            ImageItemView[] items = new ImageItemView[sRegisteredImageItems.size()];
            
            for (int i = 0; i < items.length; ++i) {
                int key = sRegisteredImageItems.keyAt(i);
                items[i] = (ImageItemView) sRegisteredImageItems.get(key).copy();
            }
            
            return items;
        }
        
        /**
         * Empties the image registry and resets both identifiers to 0.
         */
        public static void clearRegisteredItems() {
            sRegisteredImageItems.clear();
            sLineTypeIdentifier = 0;
            sPlayerTypeIdentifier = 0;
        }
    }
}
