package net.selvebex.selvebex.testing;

import com.bumptech.glide.Glide;

import net.selvebex.selvebex.SelvebexApplication;

import java.lang.reflect.Method;

/**
 * The app's Application for tests (robolectric.properties). Robolectric creates a new Application
 * for every test in one process, while Glide's instance is process-wide and may be set up only
 * once; this clears it first, as a new process would start without it.
 */
public class TestSelvebexApplication extends SelvebexApplication {

    @Override
    public void onCreate() {
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
