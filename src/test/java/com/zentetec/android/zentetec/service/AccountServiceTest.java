/*
 * Exercises the account actions of ZenteTecService against the StubServer that ServiceTestBase
 * starts before each test. The actions covered are logging in, registering, registering a device,
 * logging out, and failing when the server cannot be reached. Each test drives the service through
 * run, which submits a ServiceTask and waits for its final result bundle. It then checks the
 * CoachSession and the content provider tables that the action fills. Every test relies on the
 * base class clearing the session first, so it starts logged out.
 */
package com.zentetec.android.zentetec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.os.Bundle;

import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.model.CoachGroup;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.PracticeObject;
import com.zentetec.android.zentetec.model.TextObject;
import com.zentetec.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest extends ServiceTestBase {

    @Test
    public void logInStoresTheSessionAndTheCoachPlansAndAWrongPasswordIsRefused() throws Exception {
        // A one-element array lets the anonymous observer set a flag that the test method reads
        // afterwards, which a plain effectively-final local could not do.
        boolean[] groupsChanged = {false};
        // The observer is registered before login, so it catches the change notification sent when
        // the coach groups are stored under CoachGroup.CONTENT_URI.
        context.getContentResolver().registerContentObserver(CoachGroup.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                groupsChanged[0] = true;
            }
        });
        long coachId = login(EMAIL, PASSWORD);
        assertTrue(coachId > 0);
        assertTrue(groupsChanged[0]);
        assertEquals(1, count(CoachGroup.CONTENT_URI, null));
        assertEquals(1, count(Practice.CONTENT_URI, "coach_id=?", String.valueOf(coachId)));
        assertEquals(4, count(PracticeObject.CONTENT_URI, null));
        assertEquals("Warm-up", value(TextObject.CONTENT_URI, "text_object_title", null));

        // A wrong password must fail with the generic error code and leave the session alone, so
        // the check below still finds the coach id from the first login.
        assertFailure(ServiceManager.ERROR_CODE_UNKNOWN_ERROR, run("login_coach", "email", EMAIL, "password", "hockey2"));
        assertEquals(coachId, CoachSession.getInstance(context).getCoachId());
    }

    @Test
    public void aRegisteredCoachIsLoggedInAndAnEmailCanRegisterOnce() throws Exception {
        assertSuccess(run("register_coach", "first_name", "Pat", "last_name", "Quinn",
                "email", "pat@example.com", "password", "secret"));
        CoachSession session = CoachSession.getInstance(context);
        assertEquals("pat@example.com", session.getCoachEmail());
        long coachId = session.getCoachId();
        assertTrue(coachId > 0);
        // Logging in as the seeded coach gives a different id, and logging back in as Pat returns
        // Pat's id again, which shows the registration stored working credentials.
        assertNotEquals(coachId, login(EMAIL, PASSWORD));
        assertEquals(coachId, login("pat@example.com", "secret"));

        // The same address is repeated in another letter case, and it must still be refused with
        // an already-exists message.
        Bundle again = run("register_coach", "first_name", "Pat", "last_name", "Quinn",
                "email", "PAT@example.com", "password", "other");
        assertFailure(ServiceManager.ERROR_CODE_UNKNOWN_ERROR, again);
        assertTrue(again.getString(ServiceManager.EXTRA_MESSAGE).contains("already exists"));
    }

    @Test
    public void theDeviceIsRegisteredAndUnregisteredAtLogOut() throws Exception {
        ZenteTecClient client = new ZenteTecClient(context);
        // The device is registered before any login, so this call has to succeed without a
        // session.
        assertTrue(client.registerDevice("token-1").success);
        login(EMAIL, PASSWORD);
        assertTrue(client.logoutUser().success);
        assertNull(CoachSession.getInstance(context).getCoachEmail());
        // Logout removes every plan with a positive coach id, so none of the plans that login
        // stored for the coach remain.
        assertEquals(0, count(Practice.CONTENT_URI, "coach_id>0"));
    }

    @Test
    public void aNetworkFailureGives512() throws Exception {
        // A server is started only to get its address and then stopped, so the property points at
        // an address where nothing listens and every request fails to connect.
        System.setProperty("zentetec.server", StubServer.start());
        StubServer.stop();
        assertFailure(ServiceManager.ERROR_CODE_NO_CONNECTION, run("login_coach", "email", EMAIL, "password", PASSWORD));
        assertFailure(ServiceManager.ERROR_CODE_NO_CONNECTION, run("register_coach", "first_name", "A",
                "last_name", "B", "email", "a@example.com", "password", "p"));
        // Login, registration and content sync must each report the no-connection code rather than
        // the generic error code.
        assertFailure(ServiceManager.ERROR_CODE_NO_CONNECTION, run("fetch_content"));
    }
}
