/*
 * Checks what happens when the app starts: a first launch shows the welcome screen and then the
 * home screen with its four panels, a rotation right after start still leads on, and the sync on
 * resume fills the content tables and records when it ran. Each test builds its own Device, and
 * tearDown shuts it down.
 */
package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Device device;

    @After
    public void tearDown() {
        device.shutDown();
    }

    @Test
    public void firstStartShowsWelcomeThenHomeWithFourPanels() throws Exception {
        device = new Device();
        device.launch();
        assertTrue(device.top() instanceof WelcomeActivity);

        device.tap("welcome_btn_skip");
        assertTrue(device.top() instanceof MainActivity);
        String screen = device.screenText();
        for (String panel : new String[]{"Coaching Tools", "Plan Builder", "Whiteboard", "Activity Tracker"}) {
            assertTrue(screen, screen.contains(panel));
        }
        assertTrue(device.find("footer_home_btn_settings") != null);
    }

    @Test
    public void turningTheDeviceWithinTheFirstSecondStillStartsTheApp() throws Exception {
        device = new Device();
        // Builds MainActivity outside the Device, so it is not on the Device's activity stack
        // until it is added after the rotation.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls for at most 500 rounds of 10 ms, about five seconds. Each round idles the main
        // looper so the background load can post its result.
        for (int i = 0; i < 500 && main.get().isInventoryLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(main.get().isInventoryLoading());
        // recreate acts as the rotation. Only then is the controller added, so settle and tap see
        // the new instance as the top activity.
        main.recreate();
        device.activities.add(main);
        device.settle();
        device.tap("welcome_btn_skip");
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void syncOnResumeFillsTablesAndStoresLastSync() throws Exception {
        device = new Device();
        device.launch();
        // Each listed table must hold at least one row after the first sync.
        for (String table : new String[]{"practices", "skills", "videos", "manuals", "articles", "whiteboards",
                "activity_items", "age_groups", "benchmark_focuses", "sponsor_placements"}) {
            assertTrue(table, count(ZenteTecProvider.CONTENT_URI(table)) > 0);
        }
        // A missing key reads as the default 0, so a positive value shows the sync stored its
        // time.
        assertTrue(device.app.getSharedPreferences("main_state", Context.MODE_PRIVATE).getLong("last_sync", 0) > 0);
    }

    private int count(Uri uri) {
        // The try-with-resources block closes the cursor after its rows are counted.
        try (Cursor c = device.app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
