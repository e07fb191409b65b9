package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.zentetec.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerJobsTest {
    private Device device;

    @After
    public void tearDown() {
        device.shutDown();
    }

    /** Launcher -> Welcome -> Log in as the seed's demo coach -> home -> Activity Tracker panel. */
    private void openTracker() throws Exception {
        device = new Device();
        device.launch();
        device.tap("Log in");
        type("login_edit_email", "coach@example.com");
        type("login_edit_password", "hockey");
        device.tap("login_btn_login");
        View title = device.find("Activity Tracker");
        device.tap(((View) title.getParent().getParent()).findViewById(com.zentetec.android.zentetec.R.id.item_home_panel_background));
    }

    private void type(String id, String text) {
        ((EditText) device.find(id)).setText(text);
    }

    private void menu(String id) throws Exception {
        shadowOf(device.top()).clickMenuItem(device.app.getResources().getIdentifier(id, "id", device.app.getPackageName()));
        device.settle();
    }

    @Test
    public void explore() throws Exception {
        openTracker();
        System.out.println(device.top() + "\n" + device.screenText());
        menu("action_add");
        System.out.println(device.top() + "\n" + device.screenText());
        type("at_player_edit_first", "Sam");
        menu("action_save");
        System.out.println(device.top() + "\n" + device.screenText());
    }
}
