package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): chooses
 * tracks with the given factory.
 */
public final class DefaultTrackSelector {
    private final TrackSelection.Factory mFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        mFactory = adaptiveTrackSelectionFactory;
    }
}
