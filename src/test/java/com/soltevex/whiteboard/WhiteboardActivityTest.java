/*
 * Drives the whiteboard editor under Robolectric with synthetic touch events sent to the window's
 * decor view, and idles the main looper after each step so posted work runs. The tests cover
 * dragging items from the toolbar onto the stage, deleting through the trash, pencil lines, frame
 * playback, pinch zoom, rotation, and saving and reopening. The helpers convert stage coordinates
 * to screen coordinates and find items by their type id. openEditor runs before each test and can
 * be called again in the middle of a test to reopen the editor with a fresh activity.
 */
package com.soltevex.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.soltevex.whiteboard.config.HockeyConfiguration;
import com.soltevex.whiteboard.config.WhiteboardConfiguration;
import com.soltevex.whiteboard.ui.WhiteboardActivity;
import com.soltevex.whiteboard.ui.WhiteboardFragment;
import com.soltevex.whiteboard.ui.view.LineDrawingItemView;
import com.soltevex.whiteboard.ui.view.PlayerItemView;
import com.soltevex.whiteboard.ui.view.RotationView;
import com.soltevex.whiteboard.ui.view.StageBackgroundImageView;
import com.soltevex.whiteboard.ui.view.Toolbar;
import com.soltevex.whiteboard.ui.view.WhiteboardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The qualifiers fix a 1024x600 dp screen, so stage positions such as 700 fit on it. A plain
 * Application replaces the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp", application = Application.class)
public class WhiteboardActivityTest {

    /**
     * Type ids as returned by WhiteboardItem.getTypeIdentifier. Type 1 is used directly below and
     * is cast to PlayerItemView.
     */
    private static final int PUCK = 2;
    private static final int NET = 6;
    private static final int LINE = 7;
    /**
     * Puts pointer index 1 into an action's index bits, so ACTION_POINTER_DOWN | SECOND_FINGER
     * means the second finger went down or up.
     */
    private static final int SECOND_FINGER = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    private WhiteboardActivity activity;
    private ViewGroup stage;

    @Before
    public void openEditor() {
        // The configuration has to be set before the activity is built, because the editor reads
        // it during setup.
        WhiteboardConfiguration.setConfiguration(new HockeyConfiguration());
        // Reassigns activity and stage, which is how the save tests get a freshly opened editor.
        activity = Robolectric.buildActivity(WhiteboardActivity.class).setup().get();
        idle();
        stage = activity.findViewById(R.id.stage);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch of one finger, or of several: xy holds each finger's x and y on the screen. */
    private void touch(int action, float... xy) {
        // Fingers get ids 0..n-1 in argument order. An odd trailing coordinate is ignored by the
        // halving.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Every event uses its own time as down time, with no meta state and precision 1, from a
        // touchscreen source.
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers.length, fingers, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatching to the decor view sends the event through the whole view tree, as a real
        // touch would be, rather than straight to one view.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private void drag(View from, int[] to) {
        int[] at = new int[2];
        from.getLocationOnScreen(at);
        // The gesture starts at the center of the source view and reaches the target in a single
        // move.
        touch(MotionEvent.ACTION_DOWN, at[0] + from.getWidth() / 2f, at[1] + from.getHeight() / 2f);
        touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** A point of the stage, in screen coordinates. */
    private int[] onStage(int x, int y) {
        int[] at = new int[2];
        stage.getLocationOnScreen(at);
        return new int[] {at[0] + x, at[1] + y};
    }

    /** The item of the given type in a palette or on the stage, or null. */
    private static View find(ViewGroup root, int type) {
        // Depth-first in child order, so the first matching item in layout order is returned.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof WhiteboardItem && ((WhiteboardItem) child).getTypeIdentifier() == type) {
                return child;
            }
            View found = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void dragFromToolbar(int type, int[] to) {
        // The objects tab must be shown first, or the palette item may not be laid out where it
        // can be touched.
        activity.findViewById(R.id.toolbar_tab_objects).performClick();
        idle();
        drag(find(activity.findViewById(R.id.toolbar), type), to);
    }

    private static String label(View player) {
        byte[] data = ((PlayerItemView) player).onCompress();
        // Drops the first and last byte of the player's compressed form and reads the rest as its
        // label text.
        return new String(data, 1, data.length - 2);
    }

    private static int left(View v) {
        // Reads the stored left margin rather than getLeft, so it reflects the frame position even
        // before a new layout pass.
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin;
    }

    private WhiteboardFragment editor() {
        return (WhiteboardFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void dragPuckAndPlayerFromToolbarOntoStage() {
        dragFromToolbar(PUCK, onStage(500, 200));
        // The player source is child 1 of the first row of the home players palette. The test
        // expects its label to be "C".
        View player = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_layout_home_players)).getChildAt(0)).getChildAt(1);
        drag(player, onStage(600, 250));

        View puck = find(stage, PUCK);
        assertNotNull(puck);
        assertEquals(View.VISIBLE, puck.getVisibility());
        // Items land centered on the drop point. With a width of 40, the left edge is 480, within
        // 2 px.
        assertEquals(500 - puck.getWidth() / 2, puck.getLeft(), 2);
        View onStage = find(stage, 1);
        assertEquals("C", label(onStage));
        assertEquals(600 - onStage.getWidth() / 2, onStage.getLeft(), 2);
        // The toolbar keeps its puck, so dragging places a copy on the stage.
        assertNotNull(find(activity.findViewById(R.id.toolbar), PUCK));
    }

    @Test
    public void dragToTrashRemovesItem() {
        dragFromToolbar(PUCK, onStage(500, 200));
        View puck = find(stage, PUCK);
        View trash = activity.findViewById(R.id.trash);
        int[] at = new int[2];
        trash.getLocationOnScreen(at);
        // Dropping 10 px inside the trash corner deletes the item, and the trash hides again once
        // the drag ends.
        drag(puck, new int[] {at[0] + 10, at[1] + 10});

        assertNull(find(stage, PUCK));
        assertEquals(View.GONE, trash.getVisibility());
    }

    @Test
    public void pencilDrawsLine() {
        activity.findViewById(R.id.toolbar_tab_pencil).performClick();
        idle();
        int[] from = onStage(500, 200);
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_MOVE, from[0] + 60, from[1] + 20);
        touch(MotionEvent.ACTION_MOVE, from[0] + 120, from[1] + 40);
        touch(MotionEvent.ACTION_UP, from[0] + 120, from[1] + 40);

        LineDrawingItemView line = (LineDrawingItemView) stage.getChildAt(0);
        // The line's intrinsic width is more than the 120 px horizontal span of the strokes.
        assertTrue(line.getIntrinsicWidth() > 120);
        // The line is centered on the midpoint of the stroke, 500 + 120/2 = 560 on the stage.
        assertEquals(500 + 60, line.getLeft() + line.getWidth() / 2, 2);
    }

    @Test
    public void itemMovedAtLaterFrameMovesInPlayback() {
        dragFromToolbar(PUCK, onStage(300, 200));
        View puck = find(stage, PUCK);
        int start = left(puck);
        ((SeekBar) activity.findViewById(R.id.seek)).setProgress(20);
        idle();
        drag(puck, onStage(700, 200));
        assertEquals(start + 400, left(puck), 5);

        activity.findViewById(R.id.btn_rewind).performClick();
        idle();
        // Rewinding goes back to frame 0, which restores the first position exactly.
        assertEquals(start, left(puck));
        activity.findViewById(R.id.btn_playback).performClick();
        // Ten frame durations of playback should land near frame 10, so a range of 5 to 15 allows
        // for timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WhiteboardFragment.FRAME_DURATION_MILLIS * 10));
        int progress = ((SeekBar) activity.findViewById(R.id.seek)).getProgress();
        assertTrue(progress > 5 && progress < 15);
        // Position is linear between keyframes. At progress 10 the expected left is start + 400 *
        // 10 / 20 = start + 200.
        assertEquals(start + 400 * progress / 20, left(puck), 5);
        // Twenty seconds runs playback to the end, where the puck sits at its frame 20 spot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(start + 400, left(puck), 5);
    }

    @Test
    public void savedWhiteboardOpensWithSameItemsAndLabels() {
        dragFromToolbar(PUCK, onStage(300, 200));
        // Child 0 of the first row of the away players palette. After reopening, the test expects
        // label "LW" and the away flag.
        View player = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_layout_away_players)).getChildAt(0)).getChildAt(0);
        drag(player, onStage(500, 300));
        File dir = activity.getFilesDir();
        editor().saveFile(dir, "power.play");
        int puckLeft = find(stage, PUCK).getLeft();

        openEditor();
        // The saved name "power.play" is opened as "power_play.wbd": the dot becomes an underscore
        // and the extension is added.
        editor().openFile(Uri.fromFile(new File(dir, "power_play.wbd")));
        idle();

        assertEquals(puckLeft, find(stage, PUCK).getLeft(), 2);
        PlayerItemView opened = (PlayerItemView) find(stage, 1);
        assertEquals("LW", label(opened));
        assertTrue(opened.isAway());
    }

    @Test
    public void aSaveThatCannotBeWrittenIsNotToldAsSaved() throws Exception {
        File notAFolder = new File(activity.getFilesDir(), "full");
        // An ordinary file passed as the target folder makes the write fail, and the toast has to
        // say the whiteboard was not saved.
        notAFolder.createNewFile();
        editor().saveFile(notAFolder, "Drill");
        assertEquals(activity.getString(R.string.toast_whiteboard_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedImageWithNoFilePathLeavesTheBackground() {
        activity.findViewById(R.id.toolbar_tab_camera).performClick();
        activity.findViewById(R.id.toolbar_btn_gallery).performClick();
        idle();
        StageBackgroundImageView rink = activity.findViewById(R.id.stage_background);
        Drawable before = rink.getDrawable();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A content URI with no file path behind it. The background must keep the same drawable
        // instance.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        assertSame(before, rink.getDrawable());
    }

    @Test
    public void doubleTapOnANetShowsTheRotationOverlayAndATwistTurnsIt() {
        dragFromToolbar(NET, onStage(500, 200));
        View net = find(stage, NET);
        int[] at = new int[2];
        net.getLocationOnScreen(at);
        float x = at[0] + net.getWidth() / 2f;
        float y = at[1] + net.getHeight() / 2f;
        // Each tap includes a small 2,1 px move, and the taps are 100 ms apart, close enough to
        // count as a double tap.
        for (int tap = 0; tap < 2; tap++) {
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_MOVE, x + 2, y + 1);
            touch(MotionEvent.ACTION_UP, x + 2, y + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ViewGroup root = (ViewGroup) stage.getParent();
        // The overlay is added as the last child of the stage's parent, so it draws above the
        // stage.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof RotationView);

        touch(MotionEvent.ACTION_DOWN, x - 60, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | SECOND_FINGER, x - 60, y, x + 60, y);
        touch(MotionEvent.ACTION_MOVE, x, y - 60, x, y + 60);
        touch(MotionEvent.ACTION_POINTER_UP | SECOND_FINGER, x, y - 60, x, y + 60);
        touch(MotionEvent.ACTION_UP, x, y - 60);
        assertEquals(90, ((WhiteboardItem) net).getAngle());

        // A tap far from the net comes first, then a frame change, before the position is compared
        // with where the taps lifted.
        touch(MotionEvent.ACTION_DOWN, x + 300, y);
        touch(MotionEvent.ACTION_UP, x + 300, y);
        ((SeekBar) activity.findViewById(R.id.seek)).setProgress(10);
        idle();
        net.getLocationOnScreen(at);
        // the first tap's up dropped the net where the finger lifted
        assertEquals(x + 2, at[0] + net.getWidth() / 2f, 1);
        assertEquals(y + 1, at[1] + net.getHeight() / 2f, 1);
    }

    @Test
    public void savedLineOpensAtTheWidthItWasDrawnWithAfterAPinchZoom() {
        activity.findViewById(R.id.toolbar_tab_pencil).performClick();
        idle();
        int[] from = onStage(300, 200);
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_MOVE, from[0] + 100, from[1]);
        touch(MotionEvent.ACTION_UP, from[0] + 100, from[1]);
        // The drawn height is recorded before zooming, to compare against both the zoomed and the
        // reopened line.
        int drawnHeight = stage.getChildAt(0).getHeight();

        activity.findViewById(R.id.toolbar_tab_objects).performClick();
        idle();
        int[] at = onStage(700, 300);
        // The finger spread goes 200, 240 and then 480 px. The expected factor of 2 equals
        // 480/240, so the scale counts from the first move.
        touch(MotionEvent.ACTION_DOWN, at[0] - 100, at[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | SECOND_FINGER, at[0] - 100, at[1], at[0] + 100, at[1]);
        touch(MotionEvent.ACTION_MOVE, at[0] - 120, at[1], at[0] + 120, at[1]);
        touch(MotionEvent.ACTION_MOVE, at[0] - 240, at[1], at[0] + 240, at[1]);
        touch(MotionEvent.ACTION_POINTER_UP | SECOND_FINGER, at[0] - 240, at[1], at[0] + 240, at[1]);
        touch(MotionEvent.ACTION_UP, at[0] - 240, at[1]);
        assertEquals(2 * drawnHeight, stage.getChildAt(0).getHeight(), 2);

        editor().saveFile(activity.getFilesDir(), "Power Play #2");
        openEditor();
        // "Power Play #2" is opened as "Power_Play__2.wbd": the space and the # each become an
        // underscore.
        editor().openFile(Uri.fromFile(new File(activity.getFilesDir(), "Power_Play__2.wbd")));
        idle();
        // After reopening, the line has its drawn height again rather than the zoomed one.
        assertEquals(drawnHeight, find(stage, LINE).getHeight(), 1);
    }

    @Test
    public void aTabTellsItsListenerWhichModeWasLeft() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        final int[] change = new int[2];
        // Replaces the toolbar's callbacks. The array keeps only the last change, so the first
        // click's own report is overwritten.
        toolbar.setCallbacks(new Toolbar.Callbacks() {
            @Override
            public void onToolbarModeChanged(int lastMode, int newMode) {
                change[0] = lastMode;
                change[1] = newMode;
            }

            @Override
            public void onLineSelected(LineDrawingItemView.LineDrawingConfiguration lineConfig) {
            }
        });
        activity.findViewById(R.id.toolbar_tab_objects).performClick();
        activity.findViewById(R.id.toolbar_tab_pencil).performClick();
        assertEquals(Toolbar.MODE_OBJECTS, change[0]);
        assertEquals(Toolbar.MODE_PENCIL, change[1]);
    }

    @Test
    public void playersAreSmallOnTheRink() {
        dragFromToolbar(1, onStage(500, 200));
        StageBackgroundImageView rink = activity.findViewById(R.id.stage_background);
        // Rink width in pixels is the image's intrinsic width times the stage layout scale.
        float rinkWidth = rink.getDrawable().getIntrinsicWidth() * rink.getStageLayout().scale;
        // A player may be at most one twentieth of the rink's width.
        assertTrue(find(stage, 1).getWidth() * 20 <= rinkWidth);
    }
}
