package net.selvebex.selvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelvebexApplicationTest {

    @Test
    public void onCreateSetsUpGlideFacebookAndTheTracker() {
        // Robolectric runs SelvebexApplication.onCreate before the test, as the manifest names it.
        assertNotNull(Glide.get(org.robolectric.RuntimeEnvironment.getApplication()));
        assertEquals(true, FacebookSdk.isInitialized());
        assertEquals("UA-00000000-0", SelvebexApplication.tracker.get("&tid"));
        assertEquals("true", SelvebexApplication.tracker.get("&auto"));
    }
}
