/*
 * Application class that creates one analytics instance when the process starts and hands it out.
 * The fragments cast getApplication() to this type to reach it, so this must be the app's
 * Application class.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Application;

import com.zentetec.android.zentetec.analytics.Analytics;
import com.zentetec.android.zentetec.analytics.FirebaseAnalytics;

public class USAHMobileCoachApplication extends Application {
	private Analytics analytics;

	@Override
	public void onCreate() {
		super.onCreate();
		analytics = new FirebaseAnalytics();
		analytics.onAppCreate(this);
	}
	
	public Analytics getAnalytics() {
		return analytics;
	}
}
