/*
 * Drives the whole app on a simulated Device through account-related jobs. These are the welcome
 * screen, log in, registration, log out, the settings links, the rate-app reminder and the sponsor
 * placements. Each test launches the app with launchToWelcome, then taps views by id or visible
 * text. It checks the top activity, the screen text (where toasts appear with a [toast] prefix),
 * CoachSession, or the intents sent outside the app. tearDown shuts the device down after every
 * test, so each test must create one first.
 */
package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.device.Device;
import com.zentetec.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Device device;

    @After
    public void tearDown() {
        device.shutDown();
    }

    private void launchToWelcome() throws Exception {
        device = new Device();
        device.launch();
        // A fresh start opens on WelcomeActivity, and every test begins from there.
        assertTrue(device.top() instanceof WelcomeActivity);
    }

    private void logIn(String email, String password) throws Exception {
        // Fills in the login fields and taps the button; callers check the outcome themselves,
        // since a wrong password or a server failure keeps LoginActivity on top.
        device.type("login_edit_email", email);
        device.type("login_edit_password", password);
        device.tap("login_btn_login");
    }

    /** A home panel is tapped on its picture, which lies under its texts. */
    private int count(Uri uri, String selection) {
        // Counts rows through the device application's content resolver, with a selection that
        // takes no arguments.
        try (Cursor c = device.app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void welcomeOffersSignUpLogInAndSkipAndTitlesTheAccountGate() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_sign_up");
        assertTrue(device.top() instanceof RegistrationActivity);
        device.back();
        device.tap("welcome_btn_log_in");
        assertTrue(device.top() instanceof LoginActivity);
        device.back();
        assertTrue(device.top() instanceof WelcomeActivity);
        device.tap("welcome_btn_skip");
        assertTrue(device.top() instanceof MainActivity);
        // Skipping means the welcome screen is no longer shown at startup.
        assertFalse(WelcomeActivity.shouldShowOnStartup(device.app));

        // Plan Builder needs an account, so without a login it leads back to WelcomeActivity with
        // a notice.
        device.tap("Plan Builder");
        assertTrue(device.top() instanceof WelcomeActivity);
        assertTrue(device.screenText().contains("An account is required for this feature"));
    }

    @Test
    public void logInStoresTheSessionAndShowsTheCoachPlans() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_log_in");
        logIn("coach@example.com", "hockey");
        assertTrue(device.top() instanceof MainActivity);
        assertEquals("coach@example.com", CoachSession.getInstance(device.app).getCoachEmail());
        device.tap("Plan Builder");
        // Stay hydrated is sponsor text on the plan builder screen, and tapping the coach's group
        // Mite Team then lists the coach's plan.
        assertTrue(device.screenText().contains("Stay hydrated"));
        device.tap("Mite Team");
        assertTrue(device.screenText(), device.screenText().contains("Tuesday Practice"));
    }

    @Test
    public void aWrongPasswordToastsAndAnUnreachableServerOffersRetryAndQuit() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_log_in");
        logIn("coach@example.com", "wrong");
        assertTrue(device.top() instanceof LoginActivity);
        // A wrong password keeps the login screen and reports the error as a toast.
        assertTrue(device.screenText().contains("[toast] Wrong e-mail or password"));

        // With the server stopped, the same tap shows a network error; Retry fails again, and Quit
        // returns to the welcome screen with no session.
        StubServer.stop();
        device.tap("login_btn_login");
        assertTrue(device.screenText().contains("Network error"));
        device.tap("Retry");
        assertTrue(device.screenText().contains("Network error"));
        device.tap("Quit");
        assertTrue(device.top() instanceof WelcomeActivity);
        assertFalse(CoachSession.getInstance(device.app).isLoggedIn());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_log_in");
        device.tap("Forgot password?");
        assertTrue(device.top() instanceof WebViewActivity);
        // The reset page loads in the in-app WebView, and only the end of the address is checked.
        assertTrue(webPage(), webPage().endsWith("/USAH/RequestPasswordReset.jsf"));
    }

    private String webPage() {
        return shadowOf((WebView) device.find("web_view")).getLastLoadedUrl();
    }

    @Test
    public void registerChecksTheFieldsToastsTheServerErrorAndLogsIn() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_sign_up");
        device.type("registration_edit_first_name", "Pat");
        device.type("registration_edit_last_name", "Quinn");
        device.type("registration_edit_email", "coach@example.com");
        device.type("registration_edit_password", "secret");
        device.tap("registration_btn_register");
        // Without the repeated password no service is started, so the fields are checked on the
        // screen before any request goes out.
        assertNull(device.screenText(), shadowOf(device.app).getNextStartedService());

        device.type("registration_edit_repeat_password", "other");
        device.tap("registration_btn_register");
        assertTrue(device.screenText().contains("[toast] The passwords do not match"));

        // The coach switches to another app at once and comes back after the answer.
        device.type("registration_edit_repeat_password", "secret");
        // performClick is used instead of tap, so the activity is paused and stopped before the
        // answer arrives. settle lets the request finish while stopped, and the error toast must
        // still appear after restart and resume.
        device.find("registration_btn_register").performClick();
        device.activities.peekLast().pause().stop();
        device.settle();
        device.activities.peekLast().restart().resume();
        assertTrue(device.screenText().contains("[toast] An account already exists for coach@example.com."));

        // Clearing the toasts means the next check can only pass on a new toast from the second
        // attempt.
        ShadowToast.reset();
        device.tap("registration_btn_register");
        assertTrue(device.screenText().contains("[toast] An account already exists for coach@example.com."));

        // With an unused address the registration succeeds and the coach ends up logged in on
        // MainActivity.
        device.type("registration_edit_email", "pat@example.com");
        device.tap("registration_btn_register");
        assertTrue(device.top() instanceof MainActivity);
        assertEquals("pat@example.com", CoachSession.getInstance(device.app).getCoachEmail());
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndTheCoachPlans() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_skip");
        device.tap("footer_home_btn_settings");
        device.tap("Log in");
        logIn("coach@example.com", "hockey");
        // Logging in stored the coach's own plans, which are the rows with a positive coach id.
        assertTrue(count(Practice.CONTENT_URI, "coach_id>0") > 0);
        device.tap("Log out coach@example.com");
        assertTrue(device.screenText().contains("Log out of your account?"));
        // button1 is the dialog's positive button, which confirms the logout.
        device.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertFalse(CoachSession.getInstance(device.app).isLoggedIn());
        assertEquals(0, count(Practice.CONTENT_URI, "coach_id>0"));
        // Afterwards the settings list offers Log in and Register again.
        assertTrue(device.screenText().contains("Log in\nRegister"));

        // The screen turns while the logout is still running.
        device.tap("Log in");
        logIn("coach@example.com", "hockey");
        device.tap("Log out coach@example.com");
        // The confirmation is clicked directly and only one main looper task runs, so the activity
        // is recreated while the logout is still running; the session must still end up cleared.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        device.activities.peekLast().recreate();
        device.settle();
        assertFalse(CoachSession.getInstance(device.app).isLoggedIn());
    }

    @Test
    public void settingsOpenFeedbackMailFaqAndNotificationSettings() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_skip");
        device.tap("footer_home_btn_settings");
        device.tap("Send feedback");
        // Feedback must send an ACTION_SENDTO intent with a mailto address, recorded among the
        // device's outside intents.
        Intent mail = lastOutsideIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@helpdesk.example", mail.getDataString());
        device.tap("Notifications");
        // Notifications opens the system notification settings for the app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, lastOutsideIntent().getAction());
        device.tap("FAQ");
        assertEquals("https://docs.example/faq.htm", webPage());
    }

    @Test
    public void everyFifthFreshStartRemindsToRateTheApp() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_skip");
        // Start 1 was the launch in launchToWelcome, and each device.launch is one more fresh
        // start. Each round first checks the screen left by the previous start, so every start
        // except 5 and 10 is shown to have no prompt. Remind Me at start 5 keeps the reminders,
        // and Rate now at start 10 stops them, which the final check confirms for start 15.
        for (int start = 2; start <= 15; start++) {
            assertFalse(String.valueOf(start), device.screenText().contains("Rate now"));
            device.launch();
            if (start == 5) {
                assertTrue(device.screenText().contains("No thanks"));
                device.tap("Remind Me");
            } else if (start == 10) {
                device.tap("Rate now");
                assertEquals("market://details?id=com.zentetec.android.zentetec", lastOutsideIntent().getDataString());
            }
        }
        assertFalse(device.screenText().contains("Rate now"));
    }

    @Test
    public void rateNowOnADeviceWithoutAStoreEndsTheReminders() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_skip");
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
        // resolves an intent, as on a device without a store.
        shadowOf(device.app).checkActivities(true);
        SharedPreferences reminder = device.app.getSharedPreferences("rate_app_reminder", 0);
        // Setting load_count to 4 makes the next launch show the prompt without looping through
        // starts; 9 below does the same for the tenth start, where no prompt may appear after the
        // failed rating.
        reminder.edit().putInt("load_count", 4).commit();
        device.launch();
        device.tap("Rate now");
        reminder.edit().putInt("load_count", 9).commit();
        device.launch();
        assertFalse(device.screenText().contains("Rate now"));
    }

    private Intent lastOutsideIntent() {
        // Gives the most recent intent that left the app, and throws IndexOutOfBoundsException if
        // none was sent.
        return device.outsideIntents.get(device.outsideIntents.size() - 1);
    }

    @Test
    public void sponsorsShowOnTheirScreensAndOpenTheirLink() throws Exception {
        launchToWelcome();
        // The welcome screen already shows a sponsor, and tapping it opens the sponsor's link
        // through an outside ACTION_VIEW intent.
        device.tap("Stay hydrated");
        assertEquals(Intent.ACTION_VIEW, lastOutsideIntent().getAction());
        assertEquals("https://portal.example/USAH/sponsors/2.html", lastOutsideIntent().getDataString());
        device.tap("welcome_btn_skip");
        String home = device.screenText();
        assertTrue(home, home.contains("Stay hydrated") && home.contains("Gear for every level"));

        // The splash with its sponsor is gone once the app is up, also after a recreation.
        device.activities.peekLast().recreate();
        device.settle();
        // After MainActivity is recreated, the splash sponsor container must be absent from the
        // view tree.
        assertNull(device.find("splash_sponsor_container"));
        device.tap("Coaching Tools");
        String tools = device.screenText();
        // The text is lower-cased so the check does not depend on how the label's letter case is
        // rendered.
        assertTrue(tools, tools.toLowerCase().contains("videos - gear for every level") && tools.contains("Stay hydrated"));
        // A MainActivity set up on its own, outside the device, still holds the splash container,
        // and its sponsor text is checked directly.
        View splash = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.splash_sponsor_container);
        assertEquals("Gear for every level", ((TextView) splash.findViewById(R.id.item_sponsor_text)).getText().toString());
    }
}
