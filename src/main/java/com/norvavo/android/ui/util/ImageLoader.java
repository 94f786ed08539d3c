/*
 * Loads bitmaps from URLs: a cache hit calls the callback at once on the calling thread, before
 * load returns, and a miss hands a LoadTask to a three-thread pool, which downloads, decodes and
 * caches the bitmap and posts it back. The cache field is never assigned here, so it relies on the
 * injection in the constructor.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;

import com.norvavo.android.logging.Logger;
import com.norvavo.android.di.AppComponentHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, String url);
    }

    ExecutorService executor = Executors.newFixedThreadPool(3);
    BitmapCache cache;

    public ImageLoader() {
        AppComponentHolder.get().inject(this);
    }

    /**
     * After shutdown the executor rejects new tasks, so later cache misses are only logged and
     * their callback is never called.
     */
    public void shutdown() {
        executor.shutdownNow();
        cache.evictAll();
    }

    public void load(String url, BitmapCallback callback) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap, url);
        } else {
            submitLoad(url, callback);
        }
    }

    void submitLoad(String url, ImageLoader.BitmapCallback callback) {
        try {
            executor.execute(new LoadTask(url, callback, cache));
        } catch (RejectedExecutionException e) {
            Logger.logError(TAG, "Executor was unable to complete a task.");
        }
    }


}
