package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): a source
 * of media bytes.
 */
public interface DataSource {

    interface Factory {
    }
}
