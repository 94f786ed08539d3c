/*
 * Shows a dialog of attachment sources (screenshot, gallery, camera, video) and forwards the
 * chosen one to a Report.ReportListener given at construction. onCreate inflates the layout and
 * shows each button only when AttachmentType.isAvailable reports its type. It also registers the
 * dialog itself as the click handler for every button. onClick then dismisses the dialog and calls
 * the matching listener method.
 */
package com.norvavo.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.messages.Report;
import com.norvavo.android.report.AttachmentType;

/**
 * A dialog presents options of screen capture and image attachment
 * to the user.
 */
public class AttachmentChooserDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the choice; it is used only inside onClick, after the dialog has already been
     * dismissed.
     */
    Report.ReportListener listener;

    Button screenshotButton;
    Button cameraButton;
    Button videoButton;
    TextView videoNotice;
    Button negativeButton;
    Button galleryButton;

    public AttachmentChooserDialog(Context context, Report.ReportListener listener) {
        super(context);
        this.listener = listener;
    }


    /**
     * Dismisses on every click first, then dispatches by view id; the negative button and any
     * unmatched id only close the dialog. The screenshot button maps to onShakeDetected.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == ApplauseResources.Ids.applause_generic_dialog_negative_btn) {

        } else if (v.getId() == ApplauseResources.Ids.applause_report_add_screenshot) {
            listener.onShakeDetected();
        } else if (v.getId() == ApplauseResources.Ids.applause_report_add_from_camera) {
            listener.onCameraRequested();
        } else if (v.getId() == ApplauseResources.Ids.applause_report_add_from_gallery) {
            listener.onGalleryRequested();
        } else if (v.getId() == ApplauseResources.Ids.applause_report_take_video) {
            listener.onVideoRequested();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(ApplauseResources.Layouts.applause_dialog_type_chooser);

        screenshotButton = (Button) findViewById(ApplauseResources.Ids.applause_report_add_screenshot);
        screenshotButton.setOnClickListener(this);
        // Hidden buttons use GONE rather than INVISIBLE, so they take no space in the layout.
        screenshotButton.setVisibility(AttachmentType.isAvailable(AttachmentType.SCREENSHOT) ? View.VISIBLE : View.GONE);

        galleryButton = (Button) findViewById(ApplauseResources.Ids.applause_report_add_from_gallery);
        galleryButton.setOnClickListener(this);
        galleryButton.setVisibility(AttachmentType.isAvailable(AttachmentType.GALLERY) ? View.VISIBLE : View.GONE);

        cameraButton = (Button) findViewById(ApplauseResources.Ids.applause_report_add_from_camera);
        cameraButton.setOnClickListener(this);
        cameraButton.setVisibility(AttachmentType.isAvailable(AttachmentType.CAMERA) ? View.VISIBLE : View.GONE);

        videoButton = (Button) findViewById(ApplauseResources.Ids.applause_report_take_video);
        videoButton.setOnClickListener(this);
        videoButton.setVisibility(AttachmentType.isAvailable(AttachmentType.VIDEO) ? View.VISIBLE : View.GONE);

        videoNotice = (TextView) findViewById(ApplauseResources.Ids.applause_report_take_video_notice);
        // Uses the same VIDEO check as the video button, so the notice appears exactly when that
        // button does.
        videoNotice.setVisibility(AttachmentType.isAvailable(AttachmentType.VIDEO) ? View.VISIBLE : View.GONE);

        negativeButton = (Button) findViewById(ApplauseResources.Ids.applause_generic_dialog_negative_btn);
        negativeButton.setText(ApplauseResources.Strings.applause_delete_screenshot_negative);
        negativeButton.setOnClickListener(this);

        // The back key closes the dialog without any listener call.
        setCancelable(true);
    }
}
