/*
 * Stand-in for Play services on the device that Robolectric plays: GoogleApiAvailability answers that
 * they are there and up to date, unless a test takes them away with setAvailable(false).
 */
package com.zentetec.device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {
    private static boolean sAvailable = true;

    public static void setAvailable(boolean available) {
        sAvailable = available;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return sAvailable ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    @Resetter
    public static void reset() {
        sAvailable = true;
    }
}
