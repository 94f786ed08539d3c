/*
 * Shows one report screenshot, either in an overlay editor or as a read-only full image, chosen by
 * the "edit" extra that launchEditor sets. The item arrives as a Parcelable extra. In edit mode
 * the editor loads bitmaps on resume, cancels loading on pause and saves the overlay bitmap on
 * back, which both the back key and the report button trigger. The delete button opens a
 * confirmation dialog whose positive button removes the item from the shared Report and finishes.
 * The screen orientation is fixed from the screenshot's aspect ratio.
 */
package com.norvavo.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.GenericDialog;
import com.norvavo.android.state.AppStateController;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.messages.ImageReportItem;
import com.norvavo.android.messages.Report;
import com.norvavo.android.ui.overlay.ScreenshotEditor;
import com.norvavo.android.ui.util.ScreenshotImageView;

/**
 * Screen for viewing a report screenshot or editing its overlay.
 */
public class ScreenshotEditorActivity extends Activity implements View.OnClickListener {

    /**
     * Set by the inject call in onCreate; onResume and onPause use it to register and clear this
     * activity.
     */
    AppStateController lifecycleTracker;

    ImageReportItem reportItem;
    ScreenshotEditor editorView;
    Report reportItemList;

    /**
     * Read once in onCreate; editorView exists only when this is true, so its lifecycle calls are
     * guarded by it.
     */
    boolean editMode;

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        return new GenericDialog(this);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
        // The positive listener is rebound each time the dialog is shown, so confirming removes
        // the item and closes both the dialog and the screen.
        super.onPrepareDialog(id, dialog, args);
        final GenericDialog genericDialog = (GenericDialog) dialog;
        genericDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                submitReport();
                genericDialog.dismiss();
            }
        });
    }

    /**
     * The item travels as a Parcelable extra under "report_item" and the mode under "edit". The
     * new-task flag allows starting from a non-activity context. If the class is missing from the
     * manifest, a message is logged and toasted instead of the exception propagating.
     */
    protected static void launchEditor(final Context context, final ImageReportItem imageReportItem, final boolean editMode) {
        final Intent intent = new Intent(context, ActivityRouter.getScreenshotEditorActivityClass(context));
        intent.putExtra("report_item", imageReportItem);
        intent.putExtra("edit", editMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            final String errorMessage = String.format("Activity %s not found in AndroidManifest.xml - did you forget to add it?", ScreenshotEditorActivity.class.getSimpleName());
            Logger.logDebug("Applause", errorMessage);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the editor's overlay bitmap into the report item; a null bitmap leaves the item
     * unchanged.
     */
    public void saveScreenshot() {
        final Bitmap bitmap = editorView.getOverlayBitmap();
        if (bitmap != null) {
            reportItem.saveScreenshot(bitmap);
        }
    }

    /**
     * Removes the item from the shared report, then closes this screen.
     */
    void submitReport() {
        reportItemList.removeItem(reportItem);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (editMode) {
            saveScreenshot();
        }
    }

    @Override
    public void onClick(final View view) {
        // Compares view identity with the editor's buttons; these listeners are attached only in
        // edit mode.
        if (editorView.deleteButton == view) {
            showDialog(0, new Bundle());
        } else if (editorView.reportButton == view) {
            // Routes the report button through onBackPressed, so it both closes the screen and
            // saves the overlay.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppComponentHolder.get().inject(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        reportItem = (ImageReportItem) getIntent().getParcelableExtra("report_item");
        final Attachment attachment = reportItem.toAttachment();

        // Defaults to edit mode when the extra is absent.
        editMode = getIntent().getBooleanExtra("edit", true);

        if (editMode) {
            editorView = new ScreenshotEditor(this);
            editorView.setPaths(attachment.getOverlayPath(), attachment.getScreenshotPath());
            setContentView(editorView.getEditorView());

            editorView.reportButton.setOnClickListener(this);
            editorView.deleteButton.setOnClickListener(this);
        } else {
            final ScreenshotImageView imageView = new ScreenshotImageView(this);
            imageView.loadFull(attachment.getScreenshot().getAbsolutePath());
            setContentView(imageView);
        }

        // Decodes only the image bounds, without allocating pixels, to read the screenshot's width
        // and height.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(attachment.getScreenshot().getAbsolutePath(), options);

        // A 1080x1920 screenshot has width < height and locks to portrait; a square or wider image
        // locks to landscape.
        setRequestedOrientation(options.outWidth < options.outHeight ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onPause() {
        lifecycleTracker.clearActivity(this);
        // Stops pending bitmap loading while paused; onResume restarts it through loadBitmaps.
        if (editMode) {
            editorView.cancelLoading();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editMode) {
            editorView.loadBitmaps();
        }
        lifecycleTracker.setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
