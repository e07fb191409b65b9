/*
 * Plays one video from the launching intent's data URI and offers a share button. launchIntent
 * stores the URL as intent data and the title as an extra, and onCreate builds the player from
 * them and starts playback at once. onPause and onResume carry the playing state across a pause
 * through mPlayOnResume, and onDestroy releases the player. Sharing combines the title, the URL
 * and the share-sponsor details into text and opens a chooser.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;

import java.util.List;

public class ExoVideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_TITLE = "title";
    private SimpleExoPlayer mPlayer;
    private String mTitle;
    private String mVideoUrl;
    private boolean mPlayOnResume;

    public static Intent launchIntent(Context context, String title, String videoUrl) {
        final Intent intent = new Intent(context, ExoVideoPlayerActivity.class);
        // A null URL leaves the intent's data unset, so getData in onCreate returns null.
        if (videoUrl != null) {
            intent.setData(Uri.parse(videoUrl));
        }
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video_player);

        // The second argument is the user agent string sent with the data source's HTTP requests.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "usah-android");
        com.google.android.exoplayer2.extractor.ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The source loads the data URI through the factory, and the extractors factory chooses a
        // parser for the container format. The two nulls mean no event handler or listener.
        MediaSource mediaSource = new ExtractorMediaSource(getIntent().getData(), dataSourceFactory, extractorsFactory, null, null);
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection uses the bandwidth meter's estimates to pick among the available
        // video tracks.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        mPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));
        SimpleExoPlayerView playerView = (SimpleExoPlayerView) findViewById(R.id.video_view);
        playerView.setPlayer(mPlayer);
        // prepare starts loading, and setting playWhenReady to true makes playback begin once
        // enough data is buffered.
        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);

        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // The URL is kept as a string so the share text can include it; it is null when the
        // intent has no data.
        mVideoUrl = getIntent().getDataString();

        findViewById(R.id.video_btn_share).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is away; onResume goes on if it was playing.
        mPlayOnResume = mPlayer.getPlayWhenReady();
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayOnResume) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player holds decoders and network resources until release, and it cannot be used
        // after that.
        mPlayer.release();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_btn_share) {
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);

            // The string resource receives one argument: for title T and URL U, that is "T \nU".
            final StringBuilder builder = new StringBuilder(getString(R.string.share_text_video, mTitle + " \n" + mVideoUrl));

            SponsorProvider sponsorProvider = new SponsorProvider();
            List<SponsorPlacement> shareSponsors = sponsorProvider.getSponsorPlacements(this, SponsorPlacement.Placement.SHARE);
            // Each share sponsor's detail goes on its own line after the main text. The impression
            // below is reported on every share tap, whatever the number of placements.
            for (SponsorPlacement placement : shareSponsors) {
                builder.append("\n").append(placement.sponsor.detail);
            }
            sponsorProvider.reportSponsorImpressions(this, SponsorPlacement.Placement.SHARE);

            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_title)));
            ((USAHMobileCoachApplication) getApplication()).getAnalytics().trackEvent("share", "share_video:" + mTitle, null);
        }
    }
}
