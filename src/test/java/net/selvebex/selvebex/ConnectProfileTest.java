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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The profile detail (connect buttons, report, compliment), the user search and the search preferences. */
@RunWith(RobolectricTestRunner.class)
public class ConnectProfileTest {

    private SelvebexMainActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /** Signs in, taps the top card (Bea, id 21) and returns the profile detail's view. */
    private View openProfile() {
        activity = startWithNearbyUsers();
        cards(activity).getTopCard().findViewById(R.id.image_and_info).performClick();
        AppDriver.idle();
        Fragment detail = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(detail instanceof ConnectUserFragment);
        return detail.getView();
    }

    private View openSearch() {
        activity.findViewById(R.id.more_button).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.drawer_user_search).performClick();
        AppDriver.idle();
        Fragment search = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(search instanceof ConnectSearchFragment);
        return search.getView();
    }

    @Test
    public void theDateButtonOnTheProfileSendsTheConnectCallAndShowsItPending() throws Exception {
        TestServer.reply("PUT", "friendsies", 200,
                "{\"friendsies\":{\"friends\":0,\"date\":1,\"hookup\":0},"
                        + "\"other_has_revealed\":{\"friends\":0,\"date\":0,\"hookup\":0},"
                        + "\"you_have_revealed\":{\"friends\":0,\"date\":0,\"hookup\":0}}");
        View profile = openProfile();
        final View date = profile.findViewById(R.id.date_button);

        date.performClick();

        JSONObject body = new JSONObject(waitForRequest("PUT", "friendsies").body);
        assertEquals("21", body.getString("to_id"));
        assertEquals("date", body.getString("button_type"));
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return date.isEnabled();
            }
        });
        assertEquals(R.drawable.date_pending, date.getTag());
    }

    @Test
    public void aMutualFromTheProfileShowsTheMutualScreenAboveTheProfile() {
        TestServer.reply("PUT", "friendsies", 200,
                "{\"friendsies\":{\"friends\":2,\"date\":0,\"hookup\":0},"
                        + "\"other_has_revealed\":{\"friends\":0,\"date\":0,\"hookup\":0},"
                        + "\"you_have_revealed\":{\"friends\":0,\"date\":0,\"hookup\":0}}");
        View profile = openProfile();

        profile.findViewById(R.id.friends_button).performClick();

        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.new_mutual_fragment_placeholder) instanceof NewMutualFragment;
            }
        });
        // The screen's layers draw in their order: the mutual screen comes after the profile's.
        ViewGroup layers = (ViewGroup) activity.findViewById(R.id.overlay_placeholder).getParent();
        assertTrue(layers.indexOfChild(activity.findViewById(R.id.new_mutual_fragment_placeholder))
                > layers.indexOfChild(activity.findViewById(R.id.overlay_placeholder)));
    }

    @Test
    public void reportingTheUserSendsTheReportAfterConfirming() throws Exception {
        TestServer.reply("POST", "reported_users", 201, "{}");
        View profile = openProfile();

        profile.findViewById(R.id.report).performClick();
        AlertDialog dialog = waitForDialog("Report Content?");
        assertNull(request("POST", "reported_users"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JSONObject body = new JSONObject(waitForRequest("POST", "reported_users").body);
        assertEquals(21, body.getInt("reported_id"));
        assertEquals("User reported.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aComplimentIsPostedAnonymouslyForTheUserAndTheScreenCloses() throws Exception {
        TestServer.reply("POST", "murmurs/compliment", 201, "{\"message\":\"Compliment sent!\"}");
        View profile = openProfile();

        profile.findViewById(R.id.compliment_button).performClick();
        AppDriver.idle();
        Fragment compliment = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(compliment instanceof ComplimentFragment);
        ((EditText) compliment.getView().findViewById(R.id.post_compliment_text)).setText("Great smile");
        compliment.getView().findViewById(R.id.post_compliment).performClick();

        JSONObject body = new JSONObject(waitForRequest("POST", "murmurs/compliment").body);
        assertEquals("21", body.getString("tagged_user_id"));
        assertEquals("Great smile", body.getString("post_content"));
        assertEquals(1, body.getInt("is_anonymous"));
        waitForToast("Compliment sent!");
        assertTrue(!compliment.isAdded());
    }

    @Test
    public void searchingListsMatchingUsersAndTappingOneShowsThemOnTheConnectTab() {
        TestServer.reply("GET", "users_search/ca", 200,
                "{\"users_search_results\":[{\"name\":\"Cal Dunn\",\"school\":\"Test College\","
                        + "\"avatar\":\"http://127.0.0.1:1/22.jpg\",\"id\":\"22\"}]}");
        TestServer.reply("GET", "users_expanded/batch", 200, AppDriver.fixture("connect_user22.json"));
        activity = startWithNearbyUsers();
        View search = openSearch();

        ((EditText) search.findViewById(R.id.connect_search_box)).setText("ca");
        final ListView list = (ListView) search.findViewById(R.id.search_list_view);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cal Dunn", ((TextView) row.findViewById(R.id.search_result_name)).getText().toString());

        list.performItemClick(row, 0, 0);

        waitForTop(activity, "Cal D. '25");
        assertEquals("/api/api.php/users_expanded/batch?batch[]=22",
                waitForRequest("GET", "users_expanded/batch").path);
        assertNull(cards(activity).getBottomCard());
        assertNull(fragmentIn(activity, R.id.overlay_placeholder));
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoResultsView() {
        TestServer.reply("GET", "users_search/zz", 404, "{\"message\":\"No users found\"}");
        activity = startWithNearbyUsers();
        View search = openSearch();
        final View noResults = search.findViewById(R.id.no_results_layout);

        ((EditText) search.findViewById(R.id.connect_search_box)).setText("zz");

        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noResults.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ((ListView) search.findViewById(R.id.search_list_view)).getAdapter().getCount());
    }

    private View openSearchPreferences(String savedPreferences) {
        activity = startWithNearbyUsers();
        TestServer.reply("GET", "user/search_preferences", 200, savedPreferences);
        activity.findViewById(R.id.more_button).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.drawer_search_preferences).performClick();
        AppDriver.idle();
        final Fragment preferences = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(preferences instanceof SearchPreferencesFragment);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The gender buttons get their state once the saved preferences are in.
                return preferences.getView().findViewById(R.id.any_button).getTag() != null;
            }
        });
        return preferences.getView();
    }

    private static final String SAVED_MALE_25_MILES = "{\"search_preferences\":{\"sexual_preference\":\"Male\","
            + "\"year_preference\":null,\"radius\":\"25\",\"tag_category\":null,\"tag_name\":null}}";

    @Test
    public void changedSearchPreferencesAreSavedToTheServer() throws Exception {
        TestServer.reply("PUT", "user/search_preferences", 204, "");
        View preferences = openSearchPreferences(SAVED_MALE_25_MILES);
        // The saved preferences are shown first.
        assertEquals(R.drawable.white_oval_blue_border_thin, preferences.findViewById(R.id.male_button).getTag());
        assertEquals("25", ((TextView) preferences.findViewById(R.id.distance_text)).getText().toString());

        preferences.findViewById(R.id.female_button).performClick();
        TextView distance = (TextView) preferences.findViewById(R.id.distance_text);
        ((SeekBar) preferences.findViewById(R.id.seekbar)).setProgress(101);
        assertEquals("any", distance.getText().toString());
        ((SeekBar) preferences.findViewById(R.id.seekbar)).setProgress(0);
        assertEquals("Test College", distance.getText().toString());
        TestServer.reply("GET", "users/nearby", 200, AppDriver.fixture("connect_user22.json"));
        preferences.findViewById(R.id.save_and_go).performClick();

        JSONObject sent = new JSONObject(waitForRequest("PUT", "user/search_preferences").body)
                .getJSONObject("search_preferences");
        assertEquals("Female", sent.getString("sexual_preference"));
        assertEquals("MY_SCHOOL", sent.getString("radius"));
        waitForToast("Search Preferences saved.");
        AppDriver.idle();
        assertNull(fragmentIn(activity, R.id.overlay_placeholder));
        // The cards are loaded again, by the new preferences.
        waitForTop(activity, "Cal D. '25");
        assertNull(cards(activity).getBottomCard());
    }

    @Test
    public void theTagFiltersGroupsTabShowsItsTagsAndTheGroupRequest() {
        View preferences = openSearchPreferences(SAVED_MALE_25_MILES);
        ((Switch) preferences.findViewById(R.id.tag_switch)).setChecked(true);
        preferences.findViewById(R.id.groups_button).performClick();

        assertTrue(preferences.findViewById(R.id.groups_tags).isShown());
        assertTrue(preferences.findViewById(R.id.request_group_layout).isShown());
        assertFalse(preferences.findViewById(R.id.major_tags).isShown());
    }

    @Test
    public void goingBackAfterAChangeSavesItToo() throws Exception {
        TestServer.reply("PUT", "user/search_preferences", 204, "");
        View preferences = openSearchPreferences(SAVED_MALE_25_MILES);
        preferences.findViewById(R.id.any_button).performClick();

        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.overlay_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        JSONObject sent = new JSONObject(waitForRequest("PUT", "user/search_preferences").body)
                .getJSONObject("search_preferences");
        assertTrue(sent.isNull("sexual_preference"));
        waitForToast("Search Preferences saved.");
        AppDriver.idle();
        assertNull(fragmentIn(activity, R.id.overlay_placeholder));
    }

    @Test
    public void aProfileWhoseReplyHasNoComplimentsOpensWithNone() throws Exception {
        JSONObject nearby = new JSONObject(AppDriver.fixture("connect_users.json"));
        nearby.getJSONArray("users").getJSONObject(0).remove("murmurs");
        TestServer.reply("GET", "users/nearby", 200, nearby.toString());
        activity = AppDriver.startSignedIn();
        waitForTop(activity, "Bea C. '26");

        cards(activity).getTopCard().findViewById(R.id.image_and_info).performClick();
        AppDriver.idle();

        Fragment detail = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(detail instanceof ConnectUserFragment);
        assertEquals("Compliment",
                ((TextView) detail.getView().findViewById(R.id.connect_compliments)).getText().toString());
    }
}
