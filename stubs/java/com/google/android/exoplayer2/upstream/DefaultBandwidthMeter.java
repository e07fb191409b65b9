package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): the
 * default bandwidth estimate.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
