package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): a
 * selection that follows the measured bandwidth.
 */
public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter mBandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            mBandwidthMeter = bandwidthMeter;
        }
    }
}
