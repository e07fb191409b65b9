package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): a plain
 * player that takes its source and play state and decodes nothing (there is no renderer here).
 */
public class SimpleExoPlayer {
    private final DefaultTrackSelector mTrackSelector;
    private MediaSource mMediaSource;
    private boolean mPlayWhenReady;
    private boolean mReleased;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
    }

    public void prepare(MediaSource mediaSource) {
        if (mReleased) throw new IllegalStateException("Player is released");
        mMediaSource = mediaSource;
    }

    public MediaSource getMediaSource() {
        return mMediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    /** Lets go of the source; the player cannot be prepared again. */
    public void release() {
        mReleased = true;
        mMediaSource = null;
        mPlayWhenReady = false;
    }
}
