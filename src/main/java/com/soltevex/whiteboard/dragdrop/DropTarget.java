package com.soltevex.whiteboard.dragdrop;

/**
 * A view that dragged items can be dropped on. The View methods below let the DragController find
 * the target under the finger.
 */
public interface DropTarget {
    /**
     * @param x the drop point, relative to this target's top-left
     * @param y the drop point, relative to this target's top-left
     * @param xOffset where the dragged view was grabbed, relative to its own top-left
     * @param yOffset where the dragged view was grabbed, relative to its own top-left
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragShadow dragShadow, Object dragInfo);

    boolean isShown();

    void getLocationOnScreen(int[] location);

    int getWidth();

    int getHeight();
}
