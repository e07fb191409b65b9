/*
 * Picks a player for a video URL and launches it from the given activity. The URL is first
 * unwrapped; YouTube links with a parsable id go to the YouTube standalone player using the
 * configured API key, Vimeo links with a parsable id go to the Vimeo app through a deeplink, and
 * every other URL, including YouTube or Vimeo links whose id cannot be parsed, opens
 * ExoVideoPlayerActivity with the original, not the unwrapped, URL. An empty URL launches nothing.
 * When the YouTube or Vimeo app is missing, a dialog offers to open its store listing instead.
 */
package com.zentetec.android.zentetec.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.util.VideoUtils;
import com.vimeo.android.deeplink.VimeoDeeplink;

public class VideoPlayer {
    /**
     * Holds the Google API key; an empty key makes YouTube playback do nothing.
     */
    private final Config config;

    public static class Config {
        public String googleApiKey;
    }

    public VideoPlayer(final Config config) {
        this.config = config;
    }

    public void playVideo(final FragmentActivity activity, final String title, String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            String unwrappedUrl = VideoUtils.unwrapVideoUrl(videoUrl);
            if (VideoUtils.isYouTubeUrl(unwrappedUrl)) {
                String youTubeVideoId = VideoUtils.parseYouTubeId(unwrappedUrl);
                if (!TextUtils.isEmpty(youTubeVideoId)) {
                    playYouTubeVideo(activity, youTubeVideoId);
                } else {
                    // Falls back to the general player with the URL as given, since no YouTube id
                    // could be parsed.
                    activity.startActivity(ExoVideoPlayerActivity.launchIntent(activity, title, videoUrl));
                }
            } else if (VideoUtils.isVimeoUrl(unwrappedUrl)) {
                String vimeoVideoId = VideoUtils.parseVimeoId(unwrappedUrl);
                if (!TextUtils.isEmpty(vimeoVideoId)) {
                    playVimeoVideo(activity,vimeoVideoId);
                } else {
                    activity.startActivity(ExoVideoPlayerActivity.launchIntent(activity, title, videoUrl));
                }
            } else {
                activity.startActivity(ExoVideoPlayerActivity.launchIntent(activity, title, videoUrl));
            }
        }
    }

    private void playVimeoVideo(final FragmentActivity activity,String vimeoVideoId) {
        // Both checks must pass before deeplinking; otherwise the user is offered the Vimeo app's
        // store page or may dismiss the dialog.
        if(!VimeoDeeplink.isVimeoAppInstalled(activity)
                || !VimeoDeeplink.canHandleVideoDeeplink(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.vimeo_error_title)
                    .setMessage(R.string.vimeo_error_msg)
                    .setPositiveButton(R.string.vimeo_error_btn_market, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VimeoDeeplink.viewVimeoAppInAppStore(activity);
                        }
                    })
                    .setNegativeButton(R.string.vimeo_error_btn_later,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }else{
            // Vimeo deeplinks take a path built from the id, e.g. id 12345 becomes
            // "/videos/12345".
            String uri = "/videos/" + vimeoVideoId;
            VimeoDeeplink.showVideoWithUri(activity,uri);
        }
    }

    private void playYouTubeVideo(final FragmentActivity activity, final String youTubeKey) {
        // Without an API key no intent is built and no message is shown.
        if (!TextUtils.isEmpty(config.googleApiKey)) {
            // Start time 0 ms, autoplay on, lightbox mode off, so the video plays full screen from
            // the beginning.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                    activity, config.googleApiKey, youTubeKey, 0, true, false);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.youtube_error_title)
                    .setMessage(R.string.youtube_error_msg)
                    .setPositiveButton(R.string.youtube_error_btn_market, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.youtube"));
                            activity.startActivity(marketIntent);
                        }
                    })
                    .setNegativeButton(R.string.youtube_error_btn_later,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            }
        }
    }
}
