package com.google.android.exoplayer2.source;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): media
 * that a player plays.
 */
public interface MediaSource {
}
