package com.norvavo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.Sdk;
import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.messages.ImageReportItem;
import com.norvavo.android.messages.Report;
import com.norvavo.android.ui.overlay.OverlayView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The bug report, feedback and screenshot editor screens, launched as the SDK launches them and
 * driven by their views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportScreensTest {

    Application app;
    DefaultAppComponent component;

    @Before
    public void setUp() {
        Sdk.start(Applause.Mode.PRODUCTION);
        app = RuntimeEnvironment.getApplication();
        component = (DefaultAppComponent) AppComponentHolder.get();
    }

    @Test
    public void bugReportScreenQueuesAProblemWithItsFieldsAndSeverity() throws Exception {
        component.getReportManager().startBugReport();
        ProblemActivity screen = Robolectric.buildActivity(ProblemActivity.class, launched(ProblemActivity.class))
                .setup().get();

        ((EditText) screen.findViewById(R.id.applause_report_message_edit)).setText("Crash on save");
        ((EditText) screen.findViewById(R.id.applause_report_message_action_performed)).setText("Tap save");
        ((EditText) screen.findViewById(R.id.applause_report_message_actual_result)).setText("App closes");
        ((ViewGroup) screen.findViewById(R.id.applause_severity_slider)).getChildAt(2).performClick();
        screen.findViewById(R.id.applause_send_report).performClick();

        assertTrue(screen.isFinishing());
        JSONObject data = Sdk.onlyStoredMessage().getJSONObject("data");
        assertEquals("PROBLEM", data.getString("type"));
        JSONObject details = data.getJSONObject("details");
        assertEquals("Crash on save", details.getString("title"));
        assertEquals("high", details.getString("severity"));
        assertEquals("Tap save", details.getString("action"));
        assertEquals("App closes", details.getString("description"));
        assertEquals(app.getString(R.string.applause_problem_backward_compatibility_template,
                "Crash on save", "App closes", "Tap save", "high"), data.getString("message"));
        // The draft is cleared for the next report.
        assertEquals("", component.getReport().title);
    }

    @Test
    public void bugReportWithABlankTitleIsRefused() throws Exception {
        ProblemActivity screen = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.applause_report_message_edit)).setText("   ");
        ((EditText) screen.findViewById(R.id.applause_report_message_actual_result)).setText("App closes");

        screen.findViewById(R.id.applause_send_report).performClick();

        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.applause_problem_toast_no_message), ShadowToast.getTextOfLatestToast());
        assertTrue(Sdk.storedMessages().isEmpty());
    }

    @Test
    public void feedbackScreenQueuesTheMessageRatingAndScreenshot() throws Exception {
        Report report = component.getReport();
        report.addItem(new ImageReportItem(Sdk.screenshotFile("feedback.png", 8, 16)));
        component.getReportManager().startFeedback();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, launched(FeedbackActivity.class))
                .setup().get();

        ((EditText) screen.findViewById(R.id.applause_report_message_edit)).setText("Love the new look");
        ((RatingBar) screen.findViewById(R.id.applause_feedback_rating_bar)).setRating(4);
        screen.findViewById(R.id.applause_send_report).performClick();

        assertTrue(screen.isFinishing());
        JSONObject data = Sdk.onlyStoredMessage().getJSONObject("data");
        assertEquals("FEEDBACK", data.getString("type"));
        assertEquals("Love the new look", data.getString("message"));
        assertEquals(4, data.getInt("rating"));
        assertEquals(1, data.getInt("num_attachments"));
        assertEquals(32, data.getString("issue_id").length());
        assertEquals(0, report.itemCount());
    }

    @Test
    public void feedbackWithNoScreenshotIsQueuedWithIncludeScreenshotLeftChecked() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertTrue(((CheckBox) screen.findViewById(R.id.applause_feedback_include_screenshot_check_box)).isChecked());
        ((EditText) screen.findViewById(R.id.applause_report_message_edit)).setText("Love it");
        ((RatingBar) screen.findViewById(R.id.applause_feedback_rating_bar)).setRating(5);

        screen.findViewById(R.id.applause_send_report).performClick();

        assertTrue(screen.isFinishing());
        JSONObject data = Sdk.onlyStoredMessage().getJSONObject("data");
        assertEquals("Love it", data.getString("message"));
        assertEquals(5, data.getInt("rating"));
        assertFalse(data.has("num_attachments"));
    }

    @Test
    public void feedbackWithoutARatingIsRefused() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.applause_report_message_edit)).setText("Love it");

        screen.findViewById(R.id.applause_send_report).performClick();

        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.applause_feedback_toast_no_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(Sdk.storedMessages().isEmpty());
    }

    @Test
    public void editorDrawsAPenStrokeOnTheOverlayAndDoneSavesItWithTheItem() throws Exception {
        Report report = component.getReport();
        ImageReportItem item = new ImageReportItem(Sdk.screenshotFile("editor.png", 40, 80));
        report.addItem(item);
        ProblemActivity problem = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        problem.onItemClick(item);  // what tapping the attachment in the report does
        ScreenshotEditorActivity editor = Robolectric.buildActivity(ScreenshotEditorActivity.class,
                launched(ScreenshotEditorActivity.class)).setup().get();
        OverlayView overlay = (OverlayView) editor.findViewById(R.id.applause_overlay);
        waitUntilLoaded(overlay);

        touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
        touch(overlay, MotionEvent.ACTION_MOVE, 20, 30);
        touch(overlay, MotionEvent.ACTION_MOVE, 30, 60);
        touch(overlay, MotionEvent.ACTION_UP, 30, 60);
        // The stroke is drawn into the overlay bitmap, in bitmap pixels (Robolectric records it).
        String drawn = shadowOf(editor.editorView.getOverlayBitmap()).getDescription();
        assertTrue(drawn, drawn.contains("Path [Point(5.0,5.0,MOVE_TO)"));
        assertTrue(drawn, drawn.contains("Point(30.0,60.0,LINE_TO)"));

        editor.findViewById(R.id.applause_overlay_go_report).performClick();

        assertTrue(editor.isFinishing());
        Sdk.drainReportExecutor();
        Attachment attachment = report.getItem(0).toAttachment();
        assertTrue(attachment.hasOverlay());
        File overlayFile = new File(attachment.getOverlayPath());
        assertTrue(overlayFile.length() > 0);
        assertEquals(new File(attachment.getScreenshotPath()).getParent(), overlayFile.getParent());
    }

    private static void waitUntilLoaded(OverlayView overlay) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!overlay.hasCanvas() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("bitmaps loaded", overlay.hasCanvas());
    }

    private static void touch(OverlayView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private Intent launched(Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }
}
