/*
 * Plays the video whose address is the launching Intent's data in a full-screen VideoView with
 * standard media controls, and lets the user share it. The progress bar stays until the player is
 * prepared, playback starts or resumes in onResume, and the activity closes itself when the video
 * ends. Sharing sends the title and URL as plain text, with the details of any sponsors placed on
 * sharing appended and their impressions reported.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;

public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,View.OnClickListener{

    public static final String EXTRA_TITLE = "title";

    private String mTitle;
    private String mVideoUrl;

    private ProgressBar mProgress;
    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_player);
        findViewById(R.id.video_btn_share).setOnClickListener(this);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // The Intent must carry a data URI; it is used as the video path and in the share text.
        mVideoUrl = getIntent().getData().toString();

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mProgress = (ProgressBar) findViewById(R.id.video_progress);

        mVideoView.setVideoPath(mVideoUrl);
        mVideoView.setMediaController(new MediaController(this));

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.requestFocus();
        // Starting here rather than in onCreate also resumes playback after the activity returns
        // to the foreground.
        mVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.video_btn_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            // The title and URL are put on separate lines and passed into the share string
            // resource; each sponsor detail for the SHARE placement then goes on its own line.
            StringBuilder sb = new StringBuilder(getString(R.string.share_text_video, mTitle + " \n" + mVideoUrl));
            SponsorProvider sp = new SponsorProvider();
            for (SponsorPlacement placement : sp.getSponsorPlacements(this, SponsorPlacement.Placement.SHARE)) {
                sb.append("\n").append(placement.sponsor.detail);
            }
            sp.reportSponsorImpressions(this, SponsorPlacement.Placement.SHARE);
            shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(shareIntent,getString(R.string.share_chooser_title)));
        }
    }
}
