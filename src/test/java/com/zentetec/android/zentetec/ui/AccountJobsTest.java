package com.zentetec.android.zentetec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;

import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.device.Device;
import com.zentetec.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(device.top() instanceof WelcomeActivity);
    }

    private void type(String id, String text) {
        ((EditText) device.find(id)).setText(text);
    }

    private void back() throws Exception {
        device.top().onBackPressed();
        device.settle();
    }

    private void logIn(String email, String password) throws Exception {
        type("login_edit_email", email);
        type("login_edit_password", password);
        device.tap("login_btn_login");
    }

    private int count(Uri uri, String selection) {
        try (Cursor c = device.app.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void welcomeOffersSignUpLogInAndSkipAndTitlesTheAccountGate() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_sign_up");
        assertTrue(device.top() instanceof RegistrationActivity);
        back();
        device.tap("welcome_btn_log_in");
        assertTrue(device.top() instanceof LoginActivity);
        back();
        assertTrue(device.top() instanceof WelcomeActivity);
        device.tap("welcome_btn_skip");
        assertTrue(device.top() instanceof MainActivity);
        assertFalse(WelcomeActivity.shouldShowOnStartup(device.app));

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
        device.tap("Mite Team");
        assertTrue(device.screenText(), device.screenText().contains("Tuesday Practice"));
    }

    @Test
    public void aWrongPasswordToastsAndAnUnreachableServerOffersRetryAndQuit() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_log_in");
        logIn("coach@example.com", "wrong");
        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(device.screenText().contains("[toast] Wrong e-mail or password"));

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
        String url = shadowOf(firstWebView()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/USAH/RequestPasswordReset.jsf"));
    }

    private WebView firstWebView() {
        return find(device.top().getWindow().getDecorView(), WebView.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void registerChecksTheFieldsToastsTheServerErrorAndLogsIn() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_sign_up");
        type("registration_edit_first_name", "Pat");
        type("registration_edit_last_name", "Quinn");
        type("registration_edit_email", "coach@example.com");
        type("registration_edit_password", "secret");
        device.tap("registration_btn_register");
        assertNull(device.screenText(), shadowOf(device.app).getNextStartedService());

        type("registration_edit_repeat_password", "other");
        device.tap("registration_btn_register");
        assertTrue(device.screenText().contains("[toast] The passwords do not match"));

        type("registration_edit_repeat_password", "secret");
        device.tap("registration_btn_register");
        assertTrue(device.screenText().contains("[toast] An account already exists for coach@example.com."));

        type("registration_edit_email", "pat@example.com");
        device.tap("registration_btn_register");
        assertTrue(device.top() instanceof MainActivity);
        assertEquals("pat@example.com", CoachSession.getInstance(device.app).getCoachEmail());
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndTheCoachPlans() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_log_in");
        logIn("coach@example.com", "hockey");
        device.tap("footer_home_btn_settings");
        assertTrue(count(Practice.CONTENT_URI, "coach_id>0") > 0);
        device.tap("Log out coach@example.com");
        assertTrue(device.screenText().contains("Log out of your account?"));
        device.tap("Log out");
        assertFalse(CoachSession.getInstance(device.app).isLoggedIn());
        assertEquals(0, count(Practice.CONTENT_URI, "coach_id>0"));
        assertTrue(device.find("Log in") != null);
    }

    @Test
    public void settingsOpenFeedbackMailFaqAndNotificationSettings() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_skip");
        device.tap("footer_home_btn_settings");
        device.tap("Send feedback");
        Intent mail = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@helpdesk.example", mail.getDataString());
        device.tap("Notifications");
        Intent notifications = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        device.tap("FAQ");
        assertEquals("https://docs.example/faq.htm", shadowOf(firstWebView()).getLastLoadedUrl());
    }

    @Test
    public void everyFifthFreshStartRemindsToRateTheApp() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_skip");
        for (int start = 2; start <= 5; start++) {
            assertFalse(device.screenText().contains("Rate now"));
            device.launch();
        }
        assertTrue(device.screenText().contains("Remind Me"));
        assertTrue(device.screenText().contains("No thanks"));
        device.tap("Rate now");
        assertEquals("market://details?id=com.zentetec.android.zentetec",
                device.outsideIntents.get(device.outsideIntents.size() - 1).getDataString());
        for (int start = 6; start <= 10; start++) {
            device.launch();
        }
        assertFalse(device.screenText().contains("Rate now"));
    }

    @Test
    public void sponsorsShowWhereTheyArePlacedAndOpenTheirLink() throws Exception {
        launchToWelcome();
        device.tap("welcome_btn_skip");
        assertTrue(device.screenText().contains("Gear for every level"));
        device.launch();
        assertTrue(device.screenText().contains("Stay hydrated"));
        device.tap("Stay hydrated");
        Intent link = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://portal.example/USAH/sponsors/2.html", link.getDataString());
    }
}
