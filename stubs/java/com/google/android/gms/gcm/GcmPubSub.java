package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for GCM's topic subscriptions (not in the served play-services versions): checks the
 * token and topic and keeps the topics subscribed on this device. There is no Google server here,
 * so no message arrives through them.
 */
public class GcmPubSub {
    private static final String PREFS = "com.google.android.gms.gcm.stand_in";
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private final SharedPreferences mPrefs;

    private GcmPubSub(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) {
        if (TextUtils.isEmpty(registrationToken)) {
            throw new IllegalArgumentException("Invalid registration token: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (GcmPubSub.class) {
            Set<String> topics = new HashSet<>(mPrefs.getStringSet(registrationToken, new HashSet<String>()));
            topics.add(topic);
            mPrefs.edit().putStringSet(registrationToken, topics).commit();
        }
    }
}
