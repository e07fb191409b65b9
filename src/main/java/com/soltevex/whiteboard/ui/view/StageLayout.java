/*
 * Holds the stage's scale and pixel offsets; copy gives an independent snapshot.
 */
package com.soltevex.whiteboard.ui.view;

public class StageLayout {
  public float scale;
  public float leftOffset;
  public float topOffset;

  public StageLayout copy() {
    StageLayout stageLayout = new StageLayout();
    stageLayout.scale = scale;
    stageLayout.leftOffset = leftOffset;
    stageLayout.topOffset = topOffset;
    return stageLayout;
  }
}
