/*
 * Runs the whiteboard editor flows on a 1024x600 dp screen. They cover opening the editor from
 * home, pinning and opening library boards, saving and reopening across a rotation, taking a
 * snapshot and opening the help video, opening a board from a practice plan while the screen
 * turns, and opening a .wbd file from a VIEW intent and sharing it. Boards are written under the
 * app's external files directory, so storage is mounted before the Device is built. items() counts
 * the boards' pieces on the shown stage, and most tests check it after each step.
 */
package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.soltevex.whiteboard.ui.view.StageBackgroundImageView;
import com.soltevex.whiteboard.ui.view.StageLayout;
import com.soltevex.whiteboard.ui.view.WhiteboardItem;
import com.zentetec.android.zentetec.R;
import com.zentetec.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The whiteboard jobs (J36-J41), from the launcher activity or a VIEW intent through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp")
public class WhiteboardJobsTest {
    /**
     * A new Device for each test.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Set before the Device is built, so the app sees mounted storage from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutDown();
    }

    /** Launcher -> Welcome -> Skip -> home -> Whiteboard. */
    private void openEditor() throws Exception {
        device.launch();
        device.tap("welcome_btn_skip");
        device.tap("Whiteboard");
    }

    /** The number of items on the shown stage. */
    private int items() {
        // Looks in the current top activity, so it must be called while the editor is shown.
        ViewGroup stage = device.top().findViewById(R.id.stage);
        int n = 0;
        for (int i = 0; i < stage.getChildCount(); i++) {
            // Only WhiteboardItem children count. Any other child of the stage is ignored.
            n += stage.getChildAt(i) instanceof WhiteboardItem ? 1 : 0;
        }
        return n;
    }

    @Test
    public void j36HomeWhiteboardOpensTheEditor() throws Exception {
        openEditor();
        assertTrue(device.top() instanceof WhiteboardActivity);
        assertTrue(device.find("toolbar_tab_objects") != null && device.find("stage") != null);
    }

    @Test
    public void j38LibraryWhiteboardIsPinnedDownloadedAndOpened() throws Exception {
        openEditor();
        device.tap("toolbar_tab_open");
        // Climbs two parents from the title text to its row, where the pin button lives.
        View pin = ((View) device.find("Power Play Umbrella").getParent().getParent()).findViewById(R.id.item_whiteboard_pin);
        assertEquals(View.VISIBLE, pin.getVisibility());
        device.tap(pin);
        // Pinning downloads the board into whiteboard/USAH/whiteboards but puts nothing on the
        // stage, as the next check shows.
        assertTrue(new File(device.app.getExternalFilesDir(null), "whiteboard/USAH/whiteboards/umbrella.wbd").exists());
        assertEquals(0, items());
        // Tapping a library entry downloads that board too and loads its two pieces onto the
        // stage.
        device.tap("Breakout Left");
        assertTrue(new File(device.app.getExternalFilesDir(null), "whiteboard/USAH/whiteboards/breakout.wbd").exists());
        assertEquals(2, items());
        StageBackgroundImageView rink = device.top().findViewById(R.id.stage_background);
        StageLayout layout = rink.getStageLayout();
        ViewGroup stage = device.top().findViewById(R.id.stage);
        for (int i = 0; i < stage.getChildCount(); i++) {
            View item = stage.getChildAt(i);
            // Maps a child's center from stage pixels to a fraction of the rink image: subtract
            // the layout offset, divide by the scale, then divide by the image's own width. With
            // leftOffset 100, scale 0.5, an image width of 1600, left 440 and width 120, the
            // center is 500, then (500 - 100) / 0.5 = 800, and 800 / 1600 = 0.5.
            float x = (item.getLeft() + item.getWidth() / 2f - layout.leftOffset) / layout.scale / rink.getDrawable().getIntrinsicWidth();
            float y = (item.getTop() + item.getHeight() / 2f - layout.topOffset) / layout.scale / rink.getDrawable().getIntrinsicHeight();
            // Each child must sit in the middle half of the rink on both axes.
            assertTrue(x + ", " + y, x > 0.25 && x < 0.75 && y > 0.25 && y < 0.75);
        }
    }

    @Test
    public void j37SaveOpenAndNewEvenAfterRotation() throws Exception {
        openEditor();
        device.tap("toolbar_tab_open");
        device.tap("Breakout Left");
        device.tap("toolbar_tab_save");
        ((EditText) device.find("Copy of Breakout Left")).setText("Drill 1");
        device.tap("Save");
        assertTrue(device.screenText().contains("[toast] Whiteboard saved"));

        // Recreating the top activity acts as a rotation. The open, new and reopen steps then run
        // on the new instance.
        device.activities.peekLast().recreate();
        device.settle();
        device.tap("toolbar_tab_open");
        device.tap("New whiteboard");
        // A new whiteboard leaves the stage empty.
        assertEquals(0, items());
        device.tap("toolbar_tab_open");
        // The name "Drill 1" is listed as the file Drill_1.wbd, with the space turned into an
        // underscore.
        device.tap("Drill_1.wbd");
        assertEquals(2, items());
    }

    @Test
    public void j39SnapshotGoesToTheGalleryAndHelpPlaysTheTutorial() throws Exception {
        openEditor();
        device.tap("toolbar_tab_camera");
        device.tap("toolbar_btn_snapshot");
        assertTrue(device.screenText().contains("[toast] Snapshot saved to the gallery"));
        try (Cursor images = device.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The snapshot adds exactly one image to shared media.
            assertEquals(1, images.getCount());
        }

        device.tap("toolbar_tab_help");
        // Help opens the video player with the tutorial's address as its data.
        assertTrue(device.top() instanceof ExoVideoPlayerActivity);
        assertEquals("http://media.example/Coaching/AppMaterials/iPadTutorial.mp4", device.top().getIntent().getDataString());
    }

    @Test
    public void j40WhiteboardOfAPlanOpensInTheMainWindow() throws Exception {
        device.launch();
        // Plan whiteboards are reached after logging in.
        device.tap("welcome_btn_log_in");
        device.type("login_edit_email", "coach@example.com");
        device.type("login_edit_password", "hockey");
        device.tap("login_btn_login");
        device.tap("Plan Builder");
        device.tap("Mite Team");
        device.tap("Tuesday Practice");
        // The screen turns while the whiteboard is fetched.
        View row = device.find("Breakout Left");
        // Climbs from the title text to the row whose parent is the list, so the click goes to the
        // row as a list item.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        device.activities.peekLast().recreate();
        device.settle();
        // After the rotation the same path is taken again. The board must open in MainActivity,
        // titled with its name and holding its two pieces.
        device.tap("Plan Builder");
        device.tap("Mite Team");
        device.tap("Tuesday Practice");
        device.tap("Breakout Left");
        assertTrue(device.top() instanceof MainActivity);
        assertEquals("Breakout Left", device.top().getTitle());
        assertEquals(2, items());
    }

    @Test
    public void j41WbdFileOpensFromAViewIntentAndIsSharedFromTheList() throws Exception {
        device.launch();
        device.tap("welcome_btn_skip");
        // Copies a seed board, by a path relative to the working directory, into the user's
        // whiteboard folder.
        File file = new File(device.app.getExternalFilesDir(null), "whiteboard/user/umbrella.wbd");
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/seed/pages/whiteboards/umbrella.wbd").toPath(), file.toPath());
        // A VIEW intent for the file, sent to MainActivity, must end in the editor with the file's
        // two pieces loaded.
        device.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(device.app, MainActivity.class));
        assertTrue(device.top() instanceof WhiteboardActivity);
        assertEquals(2, items());

        device.tap("toolbar_tab_open");
        // Climbs two parents from the file name to its row, where the share button lives.
        View row = (View) device.find("umbrella.wbd").getParent().getParent();
        device.tap(row.findViewById(R.id.item_whiteboard_share));
        // The share is the latest intent sent outside the app: a SEND whose stream is the file's
        // URI.
        Intent share = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
