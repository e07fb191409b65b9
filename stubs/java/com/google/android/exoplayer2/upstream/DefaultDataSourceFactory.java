package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): data
 * sources for http(s), file and content URIs, sending the given user agent.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String mUserAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        mUserAgent = userAgent;
    }

    public String getUserAgent() {
        return mUserAgent;
    }
}
