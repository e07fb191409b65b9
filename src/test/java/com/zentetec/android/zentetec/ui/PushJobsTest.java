/*
 * Drives the app's push messaging through a simulated device: a launch registers with the push
 * service, a token refresh registers again, a device without Play services shows an error dialog
 * and registers nothing, and received messages become system notifications that later show in the
 * app one at a time. Each test gets its own Device in setUp. tearDown shuts that Device down,
 * which stops its server and clears the server setting, so no registration or stored message
 * carries over from one test to the next.
 */
package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zentetec.android.zentetec.gcm.GcmInstanceIDListenerService;
import com.zentetec.android.zentetec.gcm.GcmPreferences;
import com.zentetec.android.zentetec.gcm.RegistrationIntentService;
import com.zentetec.android.zentetec.gcm.USAHGcmListenerService;
import com.zentetec.android.zentetec.model.Notification;
import com.zentetec.android.zentetec.repository.NotificationQuery;
import com.zentetec.android.zentetec.repository.common.Repository;
import com.zentetec.device.Device;
import com.zentetec.device.ShadowPlayServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Replaced before each test, so its recorded service intents start empty.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutDown();
    }

    /**
     * Counts the recorded service runs aimed at RegistrationIntentService by class name. An intent
     * with no component is skipped even if it resolved to that service, so only explicit starts
     * count.
     */
    private int registrations() {
        int count = 0;
        for (Intent intent : device.serviceIntents) {
            if (intent.getComponent() != null && RegistrationIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startRegistersForPushAndATokenRefreshRegistersAgain() throws Exception {
        // launch settles the device, and settling runs every service the app started, so the
        // registration has finished before the count is checked.
        device.launch();
        assertEquals(1, registrations());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(device.app).getBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false));
        assertFalse(device.app.getSharedPreferences("com.google.android.gms.gcm.stand_in", Context.MODE_PRIVATE).getAll().isEmpty());

        // Stands in for a token refresh by running the instance ID listener directly. The settle
        // after it runs the registration service the listener starts, which takes the count from 1
        // to 2.
        device.runService(new Intent("com.google.android.gms.iid.InstanceID").setClass(device.app, GcmInstanceIDListenerService.class));
        device.settle();
        assertEquals(2, registrations());
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndNothingRegisters() throws Exception {
        // Must be set before launch, or the availability check at start would still see Play
        // services.
        ShadowPlayServices.setAvailable(false);
        device.launch();
        assertEquals(0, registrations());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void receivedMessagesAreNotifiedThenShownOneByOneAtTheNextStart() throws Exception {
        for (String message : new String[]{"Ice time moved to 6pm", "Bring your skates"}) {
            device.runService(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .setClass(device.app, USAHGcmListenerService.class)
                    .putExtra("from", "/topics/global").putExtra("msg", message));
            // The short pause keeps the two receipts apart in time. The later message, "Bring your
            // skates", is expected first at the next start.
            Thread.sleep(5);
        }
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per received message.
        assertEquals(2, shadowOf(manager).size());
        for (android.app.Notification shown : shadowOf(manager).getAllNotifications()) {
            // getNextStartedActivity consumes the intent it returns, so each pass checks the
            // activity started by its own notification.
            shown.contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
        }

        // At the next launch the unread messages show newest first. Each dismiss reveals the next,
        // older one.
        device.launch();
        assertTrue(device.screenText().contains("Bring your skates"));
        device.tap(device.app.getString(com.zentetec.android.zentetec.R.string.notification_btn_dismiss));
        assertTrue(device.screenText().contains("Ice time moved to 6pm"));
        device.tap(device.app.getString(com.zentetec.android.zentetec.R.string.notification_btn_dismiss));

        // Reads the stored messages back through the repository: both remain and are marked read.
        List<Notification> stored = new NotificationQuery().run(new Repository(device.app.getContentResolver()));
        assertEquals(2, stored.size());
        for (Notification notification : stored) {
            assertEquals(Notification.STATUS_READ, notification.status);
        }
    }
}
