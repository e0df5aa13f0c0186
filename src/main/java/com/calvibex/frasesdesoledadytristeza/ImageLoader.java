/*
 * Loads thumbnails from the app's assets. getDrawable answers from a memory cache at once, or else
 * returns null and queues a decode on one background thread. The main thread then wraps the
 * bitmap, caches it under its asset path and hands it to the ThumbnailTarget.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    private static ImageLoader instance;
    private final Context context;
    /**
     * Counts entries, not bytes, since sizeOf is not overridden: at most 64 drawables are held,
     * and the least recently used one is evicted first.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(64);
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.context = context;
    }

    // one loader for the application
    public static synchronized ImageLoader getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Holds only the application context, so no activity is kept alive; a different
        // application context replaces the loader.
        if (instance == null || instance.context != application) {
            instance = new ImageLoader(application);
        }
        return instance;
    }

    public BitmapDrawable getDrawable(final String path, final ThumbnailTarget target) {
        BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        // Misses are not merged: two requests for one uncached path decode it twice, and the later
        // put replaces the earlier drawable.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                // A failed decode caches nothing and never calls the target, so a later request
                // for the same path tries again.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        cache.put(path, drawable);
                        target.setDrawable(drawable);
                    }
                });
            }
        });
        return null;
    }

    private Bitmap decode(String path) {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
