/*
 * Process-wide store of the signed-in coach's credentials, id and GCM registration token, backed
 * by one private SharedPreferences file. Every setter writes with commit, which blocks until the
 * write is done. Every getter reads straight from the preferences, so the object caches no state
 * of its own.
 */
package com.zentetec.android.zentetec.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class CoachSession
{
    /**
     * The value -5 differs from the -1 that getCoachId returns when no id has been saved.
     */
    public static final long GUEST_ID = -5;

    private static final String STORE_PREFS_NAME = "usah_session";
    private static final String STORE_KEY_LEGACY_USERNAME = "username";
    private static final String STORE_KEY_EMAIL = "email";
    private static final String STORE_KEY_PASSWORD = "password";
    private static final String STORE_KEY_COACH_ID = "coach_id";
    private static final String STORE_KEY_GCM_REGISTRATION_TOKEN = "gcm_registration_token";

    private static CoachSession sInstance;
    private SharedPreferences mStore;

    private CoachSession(Context context)
    {
        mStore = context.getSharedPreferences(STORE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the Context given on
     * the first call supplies the preferences that all later callers share.
     */
    public synchronized static CoachSession getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new CoachSession(context);
        }
        return sInstance;
    }

    public void saveCredentials(String email, String password)
    {
        mStore.edit().putString(STORE_KEY_EMAIL, email)
                     .putString(STORE_KEY_PASSWORD, password)
                     .commit();
    }

    public void saveCoachId(long coachId)
    {
        mStore.edit().putLong(STORE_KEY_COACH_ID, coachId).commit();
    }

    /**
     * Removes every key, including the GCM token, so isLoggedIn returns false afterwards.
     */
    public void clear()
    {
        mStore.edit().clear().commit();
    }

    public String getCoachEmail()
    {
        return mStore.getString(STORE_KEY_EMAIL, null);
    }

    /**
     * Only read here; nothing in this class writes that key.
     */
    public String getCoachLegacyUsername()
    {
        return mStore.getString(STORE_KEY_LEGACY_USERNAME, null);
    }

    public String getCoachPassword()
    {
        return mStore.getString(STORE_KEY_PASSWORD, null);
    }

    public long getCoachId()
    {
        return mStore.getLong(STORE_KEY_COACH_ID, -1);
    }

    /**
     * Depends only on a non-empty stored email; a saved password or coach id on its own does not
     * count.
     */
    public boolean isLoggedIn()
    {
        return !TextUtils.isEmpty(getCoachEmail());
    }

    public void saveGcmRegistrationToken(String token)
    {
        mStore.edit().putString(STORE_KEY_GCM_REGISTRATION_TOKEN, token).commit();
    }

    public String getGcmRegistrationToken()
    {
        return mStore.getString(STORE_KEY_GCM_REGISTRATION_TOKEN, null);
    }
}
