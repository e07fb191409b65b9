package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): the
 * tracks chosen from a media source.
 */
public interface TrackSelection {

    interface Factory {
    }
}
