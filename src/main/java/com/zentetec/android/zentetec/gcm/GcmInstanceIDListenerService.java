package com.zentetec.android.zentetec.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Service that listens for GCM InstanceID change notifications
 */

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "GcmInstanceIDLS";

    /**
     * Called when a new token is generated for GCM. This token needs to be sent to the server.
     */
    @Override
    public void onTokenRefresh() {
        // A refreshed token has to be fetched, sent to the server and subscribed again, so this
        // hands the work to RegistrationIntentService.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
