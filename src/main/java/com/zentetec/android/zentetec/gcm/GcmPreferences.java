package com.zentetec.android.zentetec.gcm;

/**
 * Keys for Push Notification preferences and broadcasts
 */

public class GcmPreferences {

    /**
     * Boolean key in the default SharedPreferences, set true or false by RegistrationIntentService
     * after every attempt.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Local broadcast action sent when registration finishes, whether or not it succeeded.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
