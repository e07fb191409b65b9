/*
 * Shared setup and helpers for the service tests. Before each test it takes the Robolectric
 * application as context, starts StubServer and puts its address in the zentetec.server system
 * property. It also reports external storage as mounted and clears CoachSession. After each test
 * it stops the server. run sends one action through ServiceManager and drives the service until a
 * final status arrives, and count and value read rows back through the content resolver.
 */
package com.zentetec.android.zentetec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;

import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs ZenteTecService as the app does, against a fresh stand-in server for each test. */
public abstract class ServiceTestBase {
    static final String EMAIL = "coach@example.com";
    static final String PASSWORD = "hockey";

    Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        System.setProperty("zentetec.server", StubServer.start());
        // The tests write pinned content under getExternalFilesDir, so external storage is
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getInstance hands back shared session state, so it is cleared so that every test starts
        // logged out.
        CoachSession.getInstance(context).clear();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Submits the action through ServiceManager, runs the service and returns the final result bundle. */
    Bundle run(String action, Object... extras) throws InterruptedException {
        ServiceTask task = new ServiceTask(ZenteTecService.class);
        task.setAction(action);
        // Extras are read as name and value pairs, for example "pin_content_id", 101L becomes a
        // long extra; an odd count throws on the last name. A String or a Long keeps its bundle
        // type, and any other value is wrapped with Parcels.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof String) {
                task.getExtras().putString((String) extras[i], (String) value);
            } else if (value instanceof Long) {
                task.getExtras().putLong((String) extras[i], (Long) value);
            } else {
                task.getExtras().putParcelable((String) extras[i], (Parcelable) Parcels.wrap(value));
            }
        }
        final Bundle[] result = new Bundle[1];
        ServiceManager manager = ServiceManager.getInstance();
        // Only success and failure are kept and any other status code is ignored. The data is
        // copied, and the status is added under "status" for assertSuccess and assertFailure.
        manager.registerListener("test", (t, code, data) -> {
            if (code == ServiceManager.STATUS_SUCCESS || code == ServiceManager.STATUS_FAILURE) {
                result[0] = new Bundle(data);
                result[0].putInt("status", code);
            }
        });
        manager.submitTask(context, "test", task, true);
        // submitTask only records the started service intent here, so the intent is taken from the
        // shadow application and the service is built and started with it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ZenteTecService.class, intent).create().startCommand(0, 1);
        // The loop waits at most 1000 rounds of 20 ms, about 20 seconds, and idles the main looper
        // each round so work posted to it can run.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null result means the action reached neither success nor failure within the wait.
        assertNotNull(action + " gave no result", result[0]);
        return result[0];
    }

    static void assertSuccess(Bundle result) {
        // The message carries the exception the service reported as text; String.valueOf turns a
        // missing one into "null".
        assertEquals(String.valueOf(result.get(ServiceManager.EXTRA_EXCEPTION)),
                ServiceManager.STATUS_SUCCESS, result.getInt("status"));
    }

    static void assertFailure(int errorCode, Bundle result) {
        assertEquals(ServiceManager.STATUS_FAILURE, result.getInt("status"));
        assertEquals(errorCode, result.getInt(ServiceManager.EXTRA_ERROR_CODE));
    }

    long login(String email, String password) throws InterruptedException {
        assertSuccess(run("login_coach", "email", email, "password", password));
        // The coach id comes from the session that login stored, not from the result bundle.
        return CoachSession.getInstance(context).getCoachId();
    }

    int count(Uri uri, String where, String... args) {
        // try-with-resources closes the cursor; args fill the ? placeholders, and a null where
        // counts every row.
        try (Cursor c = context.getContentResolver().query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    /** The first row's value of the column, or null. */
    String value(Uri uri, String column, String where, String... args) {
        try (Cursor c = context.getContentResolver().query(uri, new String[] {column}, where, args, null)) {
            // Values are read as strings, so numeric ids come back as text and callers parse them
            // with Long.parseLong.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
