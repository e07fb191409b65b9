package com.soltevex.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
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
import com.soltevex.whiteboard.ui.view.WhiteboardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp", application = Application.class)
public class WhiteboardActivityTest {

    private static final int PUCK = 2;

    private WhiteboardActivity activity;
    private ViewGroup stage;

    @Before
    public void openEditor() {
        WhiteboardConfiguration.setConfiguration(new HockeyConfiguration());
        activity = Robolectric.buildActivity(WhiteboardActivity.class).setup().get();
        idle();
        stage = activity.findViewById(R.id.stage);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private void drag(View from, int[] to) {
        int[] at = new int[2];
        from.getLocationOnScreen(at);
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
        activity.findViewById(R.id.toolbar_tab_objects).performClick();
        idle();
        drag(find(activity.findViewById(R.id.toolbar), type), to);
    }

    private static String label(View player) {
        byte[] data = ((PlayerItemView) player).onCompress();
        return new String(data, 1, data.length - 2);
    }

    private static int left(View v) {
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin;
    }

    @Test
    public void dragPuckAndPlayerFromToolbarOntoStage() {
        dragFromToolbar(PUCK, onStage(500, 200));
        View player = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_layout_home_players)).getChildAt(0)).getChildAt(1);
        drag(player, onStage(600, 250));

        View puck = find(stage, PUCK);
        assertNotNull(puck);
        assertEquals(View.VISIBLE, puck.getVisibility());
        assertEquals(500 - puck.getWidth() / 2, puck.getLeft(), 2);
        View onStage = find(stage, 1);
        assertEquals("C", label(onStage));
        assertEquals(600 - onStage.getWidth() / 2, onStage.getLeft(), 2);
        assertNotNull(find(activity.findViewById(R.id.toolbar), PUCK));
    }

    @Test
    public void dragToTrashRemovesItem() {
        dragFromToolbar(PUCK, onStage(500, 200));
        View puck = find(stage, PUCK);
        View trash = activity.findViewById(R.id.trash);
        int[] at = new int[2];
        trash.getLocationOnScreen(at);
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
        assertTrue(line.getIntrinsicWidth() > 120);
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
        assertEquals(start, left(puck));
        activity.findViewById(R.id.btn_playback).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WhiteboardFragment.FRAME_DURATION_MILLIS * 10));
        int progress = ((SeekBar) activity.findViewById(R.id.seek)).getProgress();
        assertTrue(progress > 5 && progress < 15);
        assertEquals(start + 400 * progress / 20, left(puck), 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(start + 400, left(puck), 5);
    }

    @Test
    public void savedWhiteboardOpensWithSameItemsAndLabels() {
        dragFromToolbar(PUCK, onStage(300, 200));
        View player = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_layout_away_players)).getChildAt(0)).getChildAt(0);
        drag(player, onStage(500, 300));
        WhiteboardFragment editor = (WhiteboardFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        File dir = activity.getFilesDir();
        editor.saveFile(dir, "power.play");
        int puckLeft = find(stage, PUCK).getLeft();

        openEditor();
        editor = (WhiteboardFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        editor.openFile(Uri.fromFile(new File(dir, "power_play.wbd")));
        idle();

        assertEquals(puckLeft, find(stage, PUCK).getLeft(), 2);
        PlayerItemView opened = (PlayerItemView) find(stage, 1);
        assertEquals("LW", label(opened));
        assertTrue(opened.isAway());
    }
}
