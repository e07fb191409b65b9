package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): the
 * factory for every known container.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
