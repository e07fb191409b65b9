package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zentetec.android.zentetec.R;

import com.zentetec.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanBuilderJobsTest {
    private Device device;

    @After
    public void tearDown() {
        device.shutDown();
    }

    /** Launches the app, logs the seed's demo coach in through Welcome, and opens the Plan Builder. */
    private void openPlanBuilder() throws Exception {
        device = new Device();
        device.launch();
        device.tap("welcome_btn_log_in");
        ((EditText) device.find("login_edit_email")).setText("coach@example.com");
        ((EditText) device.find("login_edit_password")).setText("hockey");
        device.tap("login_btn_login");
        System.out.println("== after login " + device.top() + "\n" + device.screenText());
        View title = device.find("Plan Builder");
        device.tap(((View) title.getParent().getParent()).findViewById(R.id.item_home_panel_background));
        System.out.println("== plan builder " + device.top() + "\n" + device.screenText());
    }

    @Test
    public void explore() throws Exception {
        openPlanBuilder();
        device.tap("Mite Team");
        System.out.println("== group\n" + device.screenText());
        device.tap("Tuesday Practice");
        System.out.println("== plan\n" + device.screenText());
    }
}
