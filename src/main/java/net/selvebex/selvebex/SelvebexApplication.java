/*
 * Process-wide startup: onCreate sizes Glide's memory cache and bitmap pool from device defaults,
 * forces full-color decoding and registers a loader for URL images. It then installs the emoji
 * set, initializes the Facebook SDK and builds a Google Analytics tracker, which it keeps in
 * static fields. trackScreen and trackUserSignIn send hits through that tracker, so they depend on
 * onCreate having run.
 */
package net.selvebex.selvebex;

import android.app.Application;
import android.content.res.Configuration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.facebook.FacebookSdk;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;

public class SelvebexApplication extends Application {

    /**
     * Set in onCreate and shared through a static field; both tracking methods use it.
     */
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    public com.pusher.client.Pusher pusherClient;

    public void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackUserSignIn(String userID) {
        // Setting "&uid" tags every later hit from this tracker with the signed-in user's id.
        tracker.set("&uid", userID);
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("User Sign In/Session Resume")
                        .build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The default cache and pool sizes are computed from the device's memory and screen, then
        // passed to explicit LRU implementations.
        MemorySizeCalculator memoryCalculator = new MemorySizeCalculator(this);
        int defaultMemoryCacheSize = memoryCalculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = memoryCalculator.getBitmapPoolSize();

        // Setup must come before the first Glide.get, which follows it here. ARGB_8888 uses 4
        // bytes per pixel, compared with 2 for RGB_565.
        Glide.setup(new GlideBuilder(this)
                .setMemoryCache(new LruResourceCache(defaultMemoryCacheSize))
                .setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize))
                .setDecodeFormat(DecodeFormat.ALWAYS_ARGB_8888));
        // URL models are loaded as input streams over the platform's HttpURLConnection.
        Glide.get(this).register(GlideUrl.class,
                InputStream.class, new HttpUrlGlideUrlLoader.Factory());

        // The chat screens' emoji views need an emoji set installed before they inflate.
        EmojiManager.install(new EmojiOneProvider());

        FacebookSdk.sdkInitialize(
                getApplicationContext()
        );

        analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so stored hits are dispatched every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(R.xml.global_tracker);
        tracker.enableExceptionReporting(true);
        // Besides uncaught exception reports, hits include the advertising id, and activity
        // screens are tracked automatically.
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
