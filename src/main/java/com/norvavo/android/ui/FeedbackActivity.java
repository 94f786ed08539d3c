/*
 * Feedback screen built on the shared report activity, where the user writes a message, picks a
 * star rating and chooses whether to include the screenshot. Each rating change is copied into
 * reportItemList.rating as it happens. sendReport checks both the message and the rating before
 * turning reportItemList into a feedback message for the session, then resets the list and closes.
 * The first report item is shown as a thumbnail, redrawn on resume and on every listener result.
 * Once the image is ready, tapping it opens the screenshot editor.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.messages.ImageReportItem;
import com.norvavo.android.messages.ReportItem;
import com.norvavo.android.ui.util.ImageViewLoader;
import com.norvavo.android.ui.util.ScreenshotImageView;

public class FeedbackActivity extends ReportActivity implements RatingBar.OnRatingBarChangeListener, ImageViewLoader.ImageReadyListener {

    public static final String TAG = FeedbackActivity.class.getSimpleName();

    RatingBar ratingBar;
    CheckBox includeScreenshot;
    ScreenshotImageView screenshot;
    View loader;

    @Override
    void sendReport() {
        String message = messageEdit.getText().toString();
        // Trimming rejects text that is only whitespace, as well as empty text.
        if (TextUtils.isEmpty(message.trim())) {
            Toast.makeText(this, R.string.applause_feedback_toast_no_message, Toast.LENGTH_LONG).show();
        } else if (reportItemList.rating == 0) {
            Toast.makeText(this, R.string.applause_feedback_toast_no_rating, Toast.LENGTH_LONG).show();
        } else {
            // The title keeps the untrimmed text, surrounding spaces included.
            reportItemList.title = messageEdit.getText().toString();

            // create and send feedback report
            final FeedbackMessage feedback = reportItemList.toFeedback(includeScreenshot.isChecked());
            AppComponentHolder.get().getSession().sendMessage(feedback);

            Log.e(TAG, "session dispatched");

            // The shared list is reset only after the message has been handed to the session.
            reportItemList.reset();
            finish();
        }
    }

    public static void launch(Context context) {
        launchActivity(context, FeedbackActivity.class);
    }

    @Override
    int getLayoutId() {
        return R.layout.applause_feedback;
    }

    void refreshScreenshot() {
        ReportItem item = reportItemList.getFirstItem();
        if (item != null) {
            // This activity is passed as the ImageReadyListener, so onImageReady runs once the
            // thumbnail has loaded.
            item.display(screenshot, null, this);
        }
    }

    @Override
    public void onResult(String resultUri) {
        // The callback is not assumed to run on the UI thread, so the refresh is posted there
        // before it touches any views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshScreenshot();
            }
        });
    }

    void openEditor() {
        ReportItem item = reportItemList.getFirstItem();
        // Only image items open the editor; any other item kind is ignored.
        if (item != null && item instanceof ImageReportItem) {
            ScreenshotEditorActivity.launchEditor(this, (ImageReportItem) item, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // a touch outside the message field clears its focus
        Rect outRect = new Rect();
        messageEdit.getGlobalVisibleRect(outRect);
        if (messageEdit.hasFocus() && !outRect.contains((int) event.getX(), (int) event.getY())) {
            messageEdit.clearFocus();
        }
        // Clearing focus does not consume the touch; it still goes on to normal dispatch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onImageReady() {
        loader.setVisibility(View.GONE);
        // The click listener is attached only after the image is ready, so tapping a thumbnail
        // that is still loading does nothing.
        screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back discards the unsent report before the default back handling closes the screen.
        reportItemList.reset();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // customize layout
        messageEdit.setHint(R.string.applause_feedback_hint);

        ratingBar = (RatingBar) findViewById(R.id.applause_feedback_rating_bar);
        // Starting at 0 makes sendReport refuse to send until the user picks a rating.
        ratingBar.setRating(0);
        // The listener is registered after setRating(0), so that initial value never reaches
        // onRatingChanged.
        ratingBar.setOnRatingBarChangeListener(this);
        includeScreenshot = (CheckBox) findViewById(R.id.applause_feedback_include_screenshot_check_box);

        // customize screenshot item
        screenshot = (ScreenshotImageView) findViewById(R.id.applause_screenshot_small);
        // The shared screenshot layout's overlay, next arrow and label are hidden, leaving a
        // single thumbnail with its loader.
        findViewById(R.id.applause_screenshot_overlay).setVisibility(View.GONE);
        findViewById(R.id.applause_gallery_next).setVisibility(View.GONE);
        loader = findViewById(R.id.applause_screenshot_loader);
        findViewById(R.id.applause_screenshot_label).setVisibility(View.GONE);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Truncates toward zero, so a rating of 3.5 is stored as 3.
        reportItemList.rating = (int) rating;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This goes through setRating after the listener is registered, so a restored nonzero
        // rating also rebuilds reportItemList.rating.
        ratingBar.setRating(savedInstanceState.getInt("rating", 0));
        // When no value was saved, the checkbox defaults to checked.
        includeScreenshot.setChecked(savedInstanceState.getBoolean("sendScreenshot", true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshScreenshot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as an int, matching the truncation in onRatingChanged.
        outState.putInt("rating", (int) ratingBar.getRating());
        outState.putBoolean("sendScreenshot", includeScreenshot.isChecked());
    }
}
