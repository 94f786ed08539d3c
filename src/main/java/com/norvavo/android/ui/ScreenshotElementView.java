/*
 * Gallery cell for one report item. onFinishInflate finds the child views, then setReportItem sets
 * the label text and asks the item to draw itself into the two image views, which ends in a call
 * to onImageReady. Only then is the loader hidden, the label shown and the click listeners
 * attached, so this view handles no clicks before that point. Clicks go to the ReportListener
 * given by setReportOperations, which must be set before any click arrives.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavo.android.ApplauseResources.Ids;
import com.norvavo.android.ApplauseResources.Strings;
import com.norvavo.android.messages.Report;
import com.norvavo.android.messages.ReportItem;
import com.norvavo.android.messages.VideoReportItem;
import com.norvavo.android.ui.util.ImageViewLoader;
import com.norvavo.android.ui.util.ScreenshotImageView;

/**
 * Gallery element presenting a report item's screenshot with its overlay, along with a label
 * button and, for videos, a play button.
 */
public class ScreenshotElementView extends LinearLayout implements View.OnClickListener, ImageViewLoader.ImageReadyListener {

    /**
     * The screenshot and its overlay, both filled by ReportItem.display.
     */
    ScreenshotImageView smallScreenshot, overlayScreenshot;

    ReportItem reportItem;

    View galleryNext, container, loader;

    Button label;

    ImageView playButton;

    Report.ReportListener reportOperations;

    public ScreenshotElementView(final Context context) {
        super(context);
    }

    public ScreenshotElementView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGalleryNextVisible(final boolean visible) {
        galleryNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onImageReady() {
        loader.setVisibility(View.GONE);
        container.setOnClickListener(this);
        label.setVisibility(View.VISIBLE);
        label.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The play button is shown only for video items; every other item hides it with GONE.
        playButton.setVisibility(reportItem instanceof VideoReportItem ? VISIBLE : GONE);
    }

    @Override
    public void onClick(final View view) {
        // Tapping the image or the play button sends a plain item click. For videos, the label
        // shows the delete text and sends a long click; for other items it shows the edit text and
        // sends a plain click.
        if ((view.getId() == Ids.applause_screenshot_container) || (view.getId() == Ids.applause_video_play_button)) {
            reportOperations.onItemClick(reportItem);
        } else if (view.getId() == Ids.applause_screenshot_label) {
            if (reportItem instanceof VideoReportItem) {
                reportOperations.onItemLongClick(reportItem);
            } else {
                reportOperations.onItemClick(reportItem);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        smallScreenshot = (ScreenshotImageView) findViewById(Ids.applause_screenshot_small);
        overlayScreenshot = (ScreenshotImageView) findViewById(Ids.applause_screenshot_overlay);
        galleryNext = findViewById(Ids.applause_gallery_next);
        container = findViewById(Ids.applause_screenshot_container);
        label = (Button) findViewById(Ids.applause_screenshot_label);
        loader = findViewById(Ids.applause_screenshot_loader);
        playButton = (ImageView) findViewById(Ids.applause_video_play_button);
        playButton.setImageLevel(1000);
    }

    public void setReportItem(final ReportItem reportItem) {
        this.reportItem = reportItem;
        if (reportItem instanceof VideoReportItem) {
            // The label text chosen here matches how onClick routes label taps: delete for videos,
            // edit otherwise.
            label.setText(Strings.applause_delete_screenshot_short);
        } else {
            label.setText(Strings.applause_edit_screenshot_short);
        }
        // The item fills both image views and calls back onImageReady on this view, which enables
        // the controls.
        reportItem.display(smallScreenshot, overlayScreenshot, this);
    }

    public void setReportOperations(final Report.ReportListener reportOperations) {
        this.reportOperations = reportOperations;
    }
}
