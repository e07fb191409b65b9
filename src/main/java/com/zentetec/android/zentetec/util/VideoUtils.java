package com.zentetec.android.zentetec.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Provides functions for handling, wrapping, parsing and generating thumbnail URLs from common streaming
 * video providers like Youtube.
 */
public class VideoUtils {
    /** Reverse mangles a video URL into its original form. */
    public static String unwrapVideoUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (isYouTubeUrl(url)) {
                // Wrapped player links also pass isYouTubeUrl, so unwrapping reads the ID back
                // from their "v" parameter. YouTube is checked before Vimeo. If no ID can be
                // parsed, the input URL is returned unchanged.
                String youTubeId = parseYouTubeId(url);
                return !TextUtils.isEmpty(youTubeId) ? "https://youtube.com/?v=" + youTubeId : url;
            }
            else if (isVimeoUrl(url)) {
                String vimeoId = parseVimeoId(url);
                return !TextUtils.isEmpty(vimeoId) ? "https://vimeo.com/" + vimeoId : url;
            }
        }
        return url; //no unwrapping is needed for any other URL
    }

    /** Wraps a YouTube or Vimeo URL in a link to the video player endpoint. */
    public static String wrapVideoUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (isYouTubeUrl(url)) {
                String youTubeId = parseYouTubeId(url);
                // If no ID can be parsed, the input URL is returned unchanged.
                return !TextUtils.isEmpty(youTubeId) ?
                        "https://video.example/player/PlayVideo?v="
                                + youTubeId + "&source=youtube" : url;
            }
            else if (isVimeoUrl(url)) {
                String vimeoId = parseVimeoId(url);
                return !TextUtils.isEmpty(vimeoId) ?
                        "https://video.example/player/PlayVideo?v="
                                + vimeoId + "&source=vimeo" : url;
            }
        }
        return url; //no mangling is needed for any other URL
    }
    
    /** Whether a URL is from YouTube. */
    public static boolean isYouTubeUrl(String url) {
    	// && binds tighter than ||. The player host counts as YouTube only when the URL does not
    	// contain "vimeo", which lets wrapped Vimeo links fall through to isVimeoUrl.
    	return !TextUtils.isEmpty(url) &&
                (url.contains("youtube") || url.contains("youtu.be") ||
                        url.startsWith("https://video.example") && !url.contains("vimeo"));
    }
    
    /** Parses a YouTube ID from the supplied URL. */
    public static String parseYouTubeId(String url) {
        String id = null;
        Uri u = Uri.parse(url);
        try {
            // Short links carry the ID as the last path segment. Every other form reads the "v"
            // query parameter. Uri throws UnsupportedOperationException for a non-hierarchical
            // URI, and in that case null is returned.
            if (url.startsWith("http://youtu.be/") || url.startsWith("https://youtu.be/")) {
                id = u.getLastPathSegment();
            }
            else {
                id = u.getQueryParameter("v");
            }
        }
        catch (UnsupportedOperationException e) {
            Log.e("Video Utils", "Error parsing YouTubeId: " + e.getLocalizedMessage());
        }
        return id;
    }
    
    /** Whether a URL is from Vimeo. */
    public static boolean isVimeoUrl(String url) {
    	return !TextUtils.isEmpty(url) &&
               (url.startsWith("https://vimeo.com/") || url.contains("vimeo"));
    }
    
    /** Parses a Vimeo ID from the supplied URL. */
    public static String parseVimeoId(String url) {
        String id = null;
        Uri u = Uri.parse(url);
        try {
            // Only the https vimeo.com prefix takes the ID from the path. Other matches, including
            // wrapped player links, read "v".
            if (url.startsWith("https://vimeo.com/")) {
                id = u.getLastPathSegment();
            }
            else {
                id = u.getQueryParameter("v");
            }
        }
        catch (UnsupportedOperationException e) {
            Log.e("Video Utils", "Error parsing VimeoId: " + e.getLocalizedMessage());
        }
    	return id;
    }
    
    /**
     * Generates a URL for a video's thumbnail image. <br>
     * Currently only supports YouTube.
     */
    public static String generateYouTubeThumbnailUrl(String url) {
    	if (!TextUtils.isEmpty(url)) {
    		// mediaId may be null here, in which case the next method returns null.
    		String mediaId = parseYouTubeId(url);
    		return generateYouTubeThumbnailUrlFromMediaId(mediaId);
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Generates a URL for a video's thumbnail image. <br>
     * Currently only supports YouTube.
     */
    public static String generateYouTubeThumbnailUrlFromMediaId(String mediaId) {
    	if (!TextUtils.isEmpty(mediaId)) {
    		// Locale.US keeps the formatting independent of the device locale.
    		return String.format(Locale.US, "https://i.ytimg.com/vi/%s/mqdefault.jpg", mediaId);
    	}
    	else {
    		return null;
    	}
    }
}
