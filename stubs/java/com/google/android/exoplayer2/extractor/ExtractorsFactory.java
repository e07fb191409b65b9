package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): makes
 * the extractors that read a media container.
 */
public interface ExtractorsFactory {
}
