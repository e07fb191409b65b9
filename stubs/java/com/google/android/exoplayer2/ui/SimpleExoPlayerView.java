package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for the ExoPlayer 2 API the app calls (the served ExoPlayer versions lack it): the view
 * a player shows its video in (this stand-in shows a blank area).
 */
public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer mPlayer;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }
}
