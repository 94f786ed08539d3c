package net.selvebex.selvebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating dialog that closing the "it's mutual" screen opens (FeedbackUtils). */
@RunWith(RobolectricTestRunner.class)
public class CoreFeedbackTest {

    private SelvebexMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        activity = AppDriver.startSignedIn();
        FragmentManagerHelper.showMutual(activity, "Bo", "12", "Test College", "http://127.0.0.1:1/bo.jpg");
        AppDriver.idle();
        activity.onBackPressed();
        AppDriver.idle();
    }

    /** Rates in the dialog that is showing, as a tap on the n-th star does. */
    private void rate(int stars) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = AppDriver.findView(dialog.getWindow().getDecorView(), RatingBar.class);
        bar.setRating(stars);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        AppDriver.idle();
    }

    @Test
    public void aRatingBelowThreeOpensTheFeedbackMailChooser() {
        rate(2);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Problem with Selvebex", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aRatingOfThreeOrMoreOpensTheAppsStorePage() {
        rate(3);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=net.selvebex.selvebex",
                store.getDataString());
    }
}
