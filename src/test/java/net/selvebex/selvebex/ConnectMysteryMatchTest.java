package net.selvebex.selvebex;

import static net.selvebex.selvebex.ConnectCardsTest.cards;
import static net.selvebex.selvebex.ConnectCardsTest.startWithNearbyUsers;
import static net.selvebex.selvebex.ConnectCardsTest.waitForDialog;
import static net.selvebex.selvebex.ConnectCardsTest.waitForTop;
import static net.selvebex.selvebex.testing.AppDriver.fragmentIn;
import static net.selvebex.selvebex.testing.AppDriver.waitForRequest;
import static net.selvebex.selvebex.testing.AppDriver.waitForToast;
import static net.selvebex.selvebex.testing.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Mystery match: the status check and the preference screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMysteryMatchTest {

    private SelvebexMainActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
        AppDriver.giveMediaInfo(50);
    }

    /**
     * Signs in at a school whose mystery match starts later: going back to the connect tab checks
     * the status, which now reports it on with no preference chosen.
     */
    private View openPreferencesThroughTheStatusCheck() {
        TestServer.reply("GET", "mystery_match/status", 200,
                "{\"is_enabled\":1,\"mystery_match_preference\":\"null\"}");
        activity = startWithNearbyUsers();
        activity.mysteryMatchEnabled = false;

        activity.findViewById(R.id.messages_button).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.connect_button).performClick();

        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.overlay_placeholder) instanceof MysteryMatchPreferencesFragment;
            }
        });
        return fragmentIn(activity, R.id.overlay_placeholder).getView();
    }

    private void confirm(String message) {
        waitForDialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void theStatusCheckStartsTheIntroAndThePreferenceScreen() {
        openPreferencesThroughTheStatusCheck();

        assertNotNull(request("GET", "mystery_match/status"));
        assertTrue(activity.mysteryMatchEnabled);
        Intent intro = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (MysteryMatchIntro.class.getName().equals(next.getComponent().getClassName())) {
                intro = next;
            }
        }
        assertNotNull(intro);
        assertEquals("Test College", intro.getStringExtra("school"));
    }

    @Test
    public void choosingAPreferenceAndAFunFactSavesThemAndOffersTheMysteryMatch() throws Exception {
        TestServer.reply("POST", "mystery_match/set_preference", 200, "{\"mystery_match_preference\":\"Male\"}");
        View preferences = openPreferencesThroughTheStatusCheck();

        preferences.findViewById(R.id.male_button).performClick();
        preferences.findViewById(R.id.set_button).performClick();
        confirm("This preference can only be set once. Are you sure?");
        assertEquals(View.VISIBLE, preferences.findViewById(R.id.mm_fact_layout).getVisibility());
        ((EditText) preferences.findViewById(R.id.mm_fact_edit_text)).setText("I juggle");
        preferences.findViewById(R.id.set_button).performClick();
        confirm("Your fun fact can only be set once. Are you sure?");

        JSONObject body = new JSONObject(waitForRequest("POST", "mystery_match/set_preference").body);
        assertEquals("Male", body.getString("mystery_match_preference"));
        assertEquals("I juggle", body.getString("mystery_match_fact"));
        waitForToast("We will try our best to match you with males!");
        AppDriver.idle();
        assertNull(fragmentIn(activity, R.id.overlay_placeholder));
        assertEquals(View.VISIBLE, cards(activity).getTopLayout().getVisibility());
    }

    @Test
    public void settingWithoutChoosingAPreferenceAsksForOneAndSendsNothing() {
        View preferences = openPreferencesThroughTheStatusCheck();

        preferences.findViewById(R.id.set_button).performClick();
        AppDriver.idle();

        assertEquals("You must choose a preference", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preferences.findViewById(R.id.mm_fact_layout).getVisibility());
        assertNull(request("POST", "mystery_match/set_preference"));
    }

    /** Signs in as a user who has chosen a preference already, so the connect tab offers the match. */
    private void startWithMysteryMatchOffered() {
        activity = startWithNearbyUsers();
        activity.mysteryMatchPreference = "Any";
        activity.tabsViewPager.refreshMysteryMatch();
        assertEquals(View.VISIBLE, cards(activity).getTopLayout().getVisibility());
    }

    @Test
    public void theMysteryMatchPutsTheMatchOnTopAndShowsTheMatchScreen() {
        TestServer.reply("GET", "mystery_match/request", 200, AppDriver.fixture("connect_match.json"));
        startWithMysteryMatchOffered();

        cards(activity).getTopLayout().performClick();
        AppDriver.idle();
        assertTrue(fragmentIn(activity, R.id.overlay_placeholder) instanceof MysteryMatchFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        waitForRequest("GET", "mystery_match/request");
        waitForTop(activity, "Max M. '26");
        assertEquals("31", activity.mysteryMatchUserId);
        assertEquals("Bea C. '26", ((TextView) cards(activity).getBottomCard()
                .findViewById(R.id.card_name_info)).getText().toString());
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return fragmentIn(activity, R.id.new_mutual_fragment_placeholder) instanceof NewMutualFragment;
            }
        });
        assertEquals("Your Mystery Match is\nMax Moss!",
                ((TextView) activity.findViewById(R.id.mutual_message)).getText().toString());
    }

    @Test
    public void noMatchShowsTheServersMessageAndClosesTheMatchScreen() {
        TestServer.reply("GET", "mystery_match/request", 400, "{\"message\":\"No match today\"}");
        startWithMysteryMatchOffered();

        cards(activity).getTopLayout().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        waitForToast("No match today");
        AppDriver.idle();
        assertNull(fragmentIn(activity, R.id.overlay_placeholder));
        assertEquals("Bea C. '26", ConnectCardsTest.topName(activity));
        assertTrue(cards(activity).getTopLayout().isEnabled());
        assertFalse(activity.mysteryMatchUserId != null && activity.mysteryMatchUserId.equals("31"));
    }

    @Test
    public void theIntroShowsItsFirstSlideAgainWhenTheScreenIsRecreated() {
        ActivityController<MysteryMatchIntro> intro = Robolectric.buildActivity(MysteryMatchIntro.class,
                new Intent().putExtra("school", "Test College")).setup();
        intro.recreate();
        AppDriver.idle();
        assertNotNull(AppDriver.findText(intro.get().findViewById(android.R.id.content),
                "Our newest feature, exclusively for Test College students!"));
    }
}
