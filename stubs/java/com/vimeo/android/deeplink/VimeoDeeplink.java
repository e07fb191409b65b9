package com.vimeo.android.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Vimeo's deeplink helper (not served by a registry): hands a video over to the
 * Vimeo app through a vimeo:// link, or opens the app's store page. It asks the package manager,
 * so where the app is not installed (as on this device) it says so.
 */
public final class VimeoDeeplink {
    private static final String VIMEO_PACKAGE = "com.vimeo.android.videoapp";
    private static final String VIMEO_BASE_URI = "vimeo://app.vimeo.com";

    private VimeoDeeplink() {
    }

    public static boolean isVimeoAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(VIMEO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canHandleVideoDeeplink(Context context) {
        return view(VIMEO_BASE_URI + "/videos").resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean viewVimeoAppInAppStore(Context context) {
        return start(context, view("market://details?id=" + VIMEO_PACKAGE));
    }

    /** Opens a path of the app, e.g. "/videos/123". */
    public static boolean showVideoWithUri(Context context, String uri) {
        return start(context, view(VIMEO_BASE_URI + uri));
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static boolean start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
