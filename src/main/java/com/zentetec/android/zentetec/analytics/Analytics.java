/*
 * Lets screens report app startup, page views and named events without depending on a specific
 * analytics backend.
 */
package com.zentetec.android.zentetec.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public interface Analytics
{
    public void onAppCreate(Application application);

    public void trackPage(Activity activity, String category, String subCategory, String action);

    public void trackEvent(String category, String description, Map<String,String> properties);
}
