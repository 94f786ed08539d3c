package net.selvebex.selvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * TagLayout's wrapping rule, DynamicGridView's drag-to-reorder in the profile editor, and the
 * UiUtils rules other code rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class UiLayoutRulesTest {

    private static final String A = "http://127.0.0.1:1/a.jpg";
    private static final String B = "http://127.0.0.1:1/b.jpg";
    private static final String C = "http://127.0.0.1:1/c.jpg";

    @Before
    public void setUp() {
        TestServer.reset();
    }

    private static TagLayout tagLayoutWithChips(SelvebexMainActivity activity, AttributeSet attrs, int chips) {
        TagLayout layout = new TagLayout(activity, attrs);
        for (int i = 0; i < chips; i++) {
            layout.addView(new View(activity), new ViewGroup.LayoutParams(40, 30));
        }
        return layout;
    }

    private static void layOut(View view, int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void tagsWrapIntoRowsSpacedByTheLayoutsAttributesOr12PxWithout() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.horizontalSpacing, "10px")
                .addAttribute(android.R.attr.verticalSpacing, "20px")
                .build();
        TagLayout spaced = tagLayoutWithChips(activity, attrs, 3);
        TagLayout plain = tagLayoutWithChips(activity, Robolectric.buildAttributeSet().build(), 3);

        // 40 + 10 + 40 fills a 90 px row exactly; the third chip starts a second row.
        layOut(spaced, 90);
        layOut(plain, 100);

        assertEquals(50, spaced.getChildAt(1).getLeft());
        assertEquals(0, spaced.getChildAt(1).getTop());
        assertEquals(0, spaced.getChildAt(2).getLeft());
        assertEquals(50, spaced.getChildAt(2).getTop());
        assertEquals(80, spaced.getMeasuredHeight());
        assertEquals(52, plain.getChildAt(1).getLeft());
        assertEquals(42, plain.getChildAt(2).getTop());
        assertEquals(72, plain.getMeasuredHeight());
    }

    private static void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aLongPressAndAMoveSwapTwoPicturesAndTheNewOrderIsSaved() throws Exception {
        JSONObject vital = AppDriver.vital();
        JSONObject profile = vital.getJSONObject("self_user").getJSONObject("profile");
        profile.put("image_url", A);
        profile.put("image_urls", new JSONArray(Arrays.asList(A, B, C)));
        TestServer.reply("PUT", "pictures/7", 200, "{\"image_urls\":[\"" + B + "\",\"" + A + "\",\"" + C + "\"]}");
        SelvebexMainActivity activity = AppDriver.startSignedInWithVital(vital.toString());
        activity.findViewById(R.id.more_button).performClick();
        AppDriver.idle();
        activity.findViewById(R.id.edit_button).performClick();
        final SelvebexMainActivity shown = activity;
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup grid = (ViewGroup) shown.findViewById(R.id.profile_pictures_grid);
                return grid != null && grid.getChildCount() == 3 && grid.getChildAt(1).getWidth() > 0;
            }
        });
        DynamicGridView grid = (DynamicGridView) activity.findViewById(R.id.profile_pictures_grid);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);

        touch(grid, MotionEvent.ACTION_DOWN, first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        touch(grid, MotionEvent.ACTION_MOVE, second);

        assertEquals(B, grid.getAdapter().getItem(0));
        assertEquals(A, grid.getAdapter().getItem(1));
        assertTrue(TestServer.requests().toString(), TestServer.request("PUT", "pictures/7") == null);

        touch(grid, MotionEvent.ACTION_UP, second);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.request("PUT", "pictures/7") != null;
            }
        });
        JSONArray order = new JSONObject(TestServer.request("PUT", "pictures/7").body).getJSONArray("order");
        assertEquals(Arrays.asList(B, A, C), Arrays.asList(order.getString(0), order.getString(1), order.getString(2)));
    }

    @Test
    public void textsTheCodeLeavesShowWordsNotTheirIdsAndTheMixerListStartsOnSuggested() {
        SelvebexMainActivity activity = AppDriver.start();
        // A layout placeholder reads as its view's id in words, e.g. "Mutual message".
        int[][] texts = {{R.layout.new_mutual, R.id.mutual_message}, {R.layout.reveal_card_view, R.id.reveal_title_text},
                {R.layout.received_reveal_card_view, R.id.reveal_body_text},
                {R.layout.mystery_match_preferences, R.id.mm_pref_question_text_view},
                {R.layout.invite, R.id.invite_text}, {R.layout.invite, R.id.giveaway_subtext}};
        for (int[] each : texts) {
            String text = ((TextView) activity.getLayoutInflater().inflate(each[0], null).findViewById(each[1])).getText().toString();
            String id = activity.getResources().getResourceEntryName(each[1]).replace('_', ' ');
            assertFalse(text, text.isEmpty() || text.equalsIgnoreCase(id));
        }
        assertEquals(activity.getString(R.string.suggested_users), ((TextView) activity.getLayoutInflater()
                .inflate(R.layout.invite_mutuals_fragment, null).findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void emptyNullAndTheTextNullAreNotValidStrings() {
        assertTrue(UiUtils.isValidString("Boston"));
        assertFalse(UiUtils.isValidString(null));
        assertFalse(UiUtils.isValidString(""));
        assertFalse(UiUtils.isValidString("null"));
        assertTrue(UiUtils.isValidString("any"));
        assertFalse(UiUtils.isMeaningfulString("any"));
        assertFalse(UiUtils.isMeaningfulString("null"));
        assertTrue(UiUtils.isMeaningfulString("Boston"));
    }

    @Test
    public void recentTimesReadAsJustNowOrInRoundedMinutes() {
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        long now = System.currentTimeMillis() / 1000;

        assertEquals("just now", UiUtils.formatRelativeTime(activity, 0));
        assertEquals("just now", UiUtils.formatRelativeTime(activity, now - 30));
        assertEquals("just now", UiUtils.formatRelativeTime(activity, now + 600));
        assertEquals("1 minute ago", UiUtils.formatRelativeTime(activity, now - 90));
        assertEquals("3 minutes ago", UiUtils.formatRelativeTime(activity, now - 150));
        assertEquals("15 minutes ago", UiUtils.formatRelativeTime(activity, now - 890));
    }
}
