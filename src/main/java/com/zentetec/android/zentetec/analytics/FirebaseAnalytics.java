/*
 * Sends page views and events to the Firebase Analytics SDK. onAppCreate must run first, because
 * it fills the analytics field that trackPage and trackEvent both use. A page view becomes a
 * screen name that append builds from the non-empty parts. An event becomes a Firebase event named
 * by the sanitized description, with its properties carried in a Bundle.
 */
package com.zentetec.android.zentetec.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

public class FirebaseAnalytics implements Analytics
{
    private com.google.firebase.analytics.FirebaseAnalytics analytics;

    @Override
    public void onAppCreate(Application application)
    {
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(application);
    }

    @Override
    public void trackPage(Activity activity, String category, String subCategory, String action)
    {
        // Joins the non-empty parts with underscores, e.g. ("Skills", null, "View") gives
        // "Skills_View".
        StringBuilder screenName = new StringBuilder();
        append(screenName, category);
        append(screenName, subCategory);
        append(screenName, action);

        // When no part is usable, falls back to the activity title, and if that is empty too, to
        // the activity's class name.
        if (screenName.length() == 0)
        {
            screenName.append(activity.getTitle());

            if (screenName.length() == 0)
            {
                screenName.append(activity.getLocalClassName());
            }
        }

        analytics.setCurrentScreen(activity, screenName.toString(), null);
    }

    @Override
    public void trackEvent(String category, String description, Map<String, String> properties)
    {
        Bundle bundle = new Bundle();
        if (properties != null)
        {
            for (String key : properties.keySet())
            {
                bundle.putString(key, properties.get(key));
            }
        }

        if (!TextUtils.isEmpty(description))
        {
            // Replaces every character other than a letter, digit or underscore, e.g. "Drill
            // viewed!" becomes "Drill_viewed_"; an empty or null description is passed on
            // unchanged.
            description = description.replaceAll("[^a-zA-Z0-9_]", "_");
        }

        // Added after the properties, so it replaces any property stored under the same key.
        if (!TextUtils.isEmpty(category))
        {
            bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        }

        analytics.logEvent(description, bundle);
    }

    private void append(StringBuilder builder, String part)
    {
        if (!TextUtils.isEmpty(part))
        {
            if (builder.length() > 0)
            {
                builder.append("_");
            }

            builder.append(part);
        }
    }
}
