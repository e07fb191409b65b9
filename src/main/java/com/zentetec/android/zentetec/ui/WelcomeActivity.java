/*
 * Welcome screen offering sign-up, log-in or skip, shown at startup until it is dismissed once. A
 * flag in the "welcome" shared preferences, which defaults to true, records whether it should
 * appear. closeWelcome clears the flag and finishes; it is reached through skip or when either
 * child activity returns RESULT_OK. The screen shows a WELCOME sponsor view and reports a page
 * view and sponsor impressions on each resume.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.model.SponsorPlacement;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * These request codes are only passed to startActivityForResult; onActivityResult ignores them
     * and closes on an OK result from either activity.
     */
    private static final int REQUEST_LOGIN = 1000;
    private static final int REQUEST_REGISTRATION = 2000;

    public static final String EXTRA_TITLE = "title";

    /**
     * A missing key returns true, so the screen shows on first run.
     */
    public static boolean shouldShowOnStartup(Context context) {
        return context.getSharedPreferences("welcome", MODE_PRIVATE).getBoolean("show_on_startup", true);
    }

    public static void saveShouldShowOnStartup(Context context, boolean shouldShow) {
        context.getSharedPreferences("welcome", MODE_PRIVATE).edit().putBoolean("show_on_startup", shouldShow).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // An optional title extra replaces the layout's own heading.
        if (getIntent().hasExtra(EXTRA_TITLE)) {
            ((TextView)findViewById(R.id.welcome_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        }

        // Users with a stored legacy username get a different sign-up message.
        if (!TextUtils.isEmpty(CoachSession.getInstance(this).getCoachLegacyUsername())) {
            ((TextView)findViewById(R.id.welcome_sign_up_message)).setText(R.string.welcome_sign_up_message_legacy);
        }

        findViewById(R.id.welcome_btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WelcomeActivity.this, RegistrationActivity.class), REQUEST_REGISTRATION);
            }
        });

        findViewById(R.id.welcome_btn_log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WelcomeActivity.this, LoginActivity.class), REQUEST_LOGIN);
            }
        });

        findViewById(R.id.welcome_btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWelcome();
            }
        });

        ViewGroup sponsorContainer = (ViewGroup) findViewById(R.id.welcome_sponsor_container);
        SponsorProvider provider = new SponsorProvider();
        sponsorContainer.addView(provider.createView(this, SponsorPlacement.Placement.WELCOME));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-up or log-in leaves the welcome screen open.
        if (resultCode == RESULT_OK) {
            closeWelcome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((USAHMobileCoachApplication) getApplication()).getAnalytics().trackPage(this, "welcome", "welcome", null);
        // Impressions are counted on every resume, including each return from the sign-up or
        // log-in screen.
        new SponsorProvider().reportSponsorImpressions(this, SponsorPlacement.Placement.WELCOME);
    }

    private void closeWelcome() {
        // The flag is cleared before finishing; apply writes it asynchronously.
        saveShouldShowOnStartup(this, false);
        finish();
    }

}
