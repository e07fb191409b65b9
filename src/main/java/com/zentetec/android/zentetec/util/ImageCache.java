package com.zentetec.android.zentetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews in the background and keeps the loaded bitmaps in memory, so a
 * second request for the same image is answered at once.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private static final LruCache<String, Bitmap> sCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    /** The image each view waits for; a view reused for another image drops the older one. */
    private static final Map<ImageView, String> sPending = new WeakHashMap<>();

    private interface Source {
        InputStream open() throws IOException;
    }

    /** Loads an http(s) image; the URL goes to the server that NetworkRequest resolves. */
    public static void fetchImage(final String url, ImageView target) {
        fetch(url, target, () -> new URL(NetworkRequest.resolve(url)).openStream());
    }

    /** Loads a local image: a content: or file: URI, or a plain file path. */
    public static void fetchImage(final Uri uri, ImageView target) {
        final Context context = target.getContext().getApplicationContext();
        fetch(uri.toString(), target, () -> uri.getScheme() == null
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri));
    }

    private static void fetch(final String key, final ImageView target, final Source source) {
        Bitmap cached = sCache.get(key);
        if (cached != null) {
            sPending.remove(target);
            target.setImageBitmap(cached);
            return;
        }
        sPending.put(target, key);
        final Handler main = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = source.open()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Could not load " + key, e);
            }
            final Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null) {
                    sCache.put(key, loaded);
                }
                if (key.equals(sPending.get(target))) {
                    sPending.remove(target);
                    if (loaded != null) {
                        target.setImageBitmap(loaded);
                    }
                }
            });
        });
    }
}
