package com.zentetec.android.zentetec.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ZenteTecClient;

import java.io.IOException;

/**
 * Play Services Google Cloud Messaging Registration token.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    // Global topic to receive app wide messages
    private static final String[] TOPICS = {"global"};

    /**
     * IntentService runs onHandleIntent on a worker thread, so the blocking token and network
     * calls below stay off the main thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Asks for a token for the sender id in resources with scope "GCM"; this call blocks
            // and can throw IOException.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Log.i(TAG, "GCM Registration Token received");

            // The server gets the token before topics are subscribed. A failure in either skips
            // the true flag and reaches the catch, which records false.
            sendRegistrationToServer(token);
            subscribeTopics(token);

            // Record that the generated token has been sent to the server.
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Record that the token has not reached the server.
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify UI that registration is complete.
        Intent registrationComplete = new Intent(GcmPreferences.REGISTRATION_COMPLETE);
        // Sent after both the success and failure paths, so listeners are always told and must
        // read SENT_TOKEN_TO_SERVER to learn the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Persist registration to third-party servers.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        new ZenteTecClient(this).registerDevice(token);
        Log.d("GCM", "sent registration token");

    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each topic name gets the "/topics/" prefix, e.g. "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
