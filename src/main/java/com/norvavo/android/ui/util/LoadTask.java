/*
 * A Runnable that downloads and decodes one image URL on an executor thread, puts a successful
 * result into the shared cache, and posts the callback through a Handler. The Handler is made when
 * the task is built, so it belongs to the thread that called submitLoad, which must have a Looper.
 * The callback runs there with the bitmap, or with null on any failure.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class LoadTask implements Runnable {
    Handler handler = new Handler();
    final String url;
    final ImageLoader.BitmapCallback callback;
    final BitmapCache cache;

    public LoadTask(String url, ImageLoader.BitmapCallback callback, BitmapCache cache) {
        this.url = url;
        this.callback = callback;
        this.cache = cache;
    }

    /**
     * Wrapping the call in a Runnable makes it run on the handler's thread instead of the worker
     * thread.
     */
    static Runnable postResult(final Bitmap bitmap, final String url, final ImageLoader.BitmapCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                callback.onBitmapLoaded(bitmap, url);
            }
        };
    }

    Bitmap decodeAndCache(String url) {
        Bitmap bitmap = decodeUrl(url);
        // Failures are not cached, so a later request for the same URL downloads again.
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
        return bitmap;
    }


    /**
     * Malformed URLs and I/O errors are swallowed and give null, as does a stream that does not
     * decode; the finally block closes the stream in every case.
     */
    Bitmap decodeUrl(String imageUrl) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            URL url = new URL(imageUrl);
            in = url.openStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    @Override
    public void run() {
        Bitmap bitmap = decodeAndCache(url);
        handler.post(postResult(bitmap, url, callback));
    }



}
