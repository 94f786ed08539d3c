/*
 * Bug report screen where the user enters a title, the action performed, the actual result and a
 * severity, and attaches images or videos shown in a horizontal list. The field values live in the
 * shared reportItemList. They are copied out of the views on each click other than send and again
 * at send time, and copied back into the views in onCreate, so they survive trips to a dialog, the
 * camera, the gallery or the editor. Gallery and camera images are copied by background tasks that
 * list their item at once and later call onResult, which refreshes the list on the UI thread.
 * Video capture asks for screen projection, then starts recording and closes the screen.
 */
package com.norvavo.android.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.attachment.TestCycle;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.dialog.AttachmentChooserDialog;
import com.norvavo.android.dialog.DeleteVideoDialog;
import com.norvavo.android.dialog.GenericDialog;
import com.norvavo.android.messages.ImageReportItem;
import com.norvavo.android.messages.ProblemMessage;
import com.norvavo.android.messages.Report;
import com.norvavo.android.messages.ReportItem;
import com.norvavo.android.messages.VideoReportItem;
import com.norvavo.android.report.FileCopyTask;
import com.norvavo.android.report.UriCopyTask;
import com.norvavo.android.util.ImageUtils;
import com.norvavo.android.util.ScreenRecorder;

import java.io.File;

public class ProblemActivity extends ReportActivity implements Report.ReportListener {

    public static final String TAG = ProblemActivity.class.getSimpleName();
    /**
     * Bundle key under which the item to delete is passed from showItemDialog to the delete
     * dialog's listener.
     */
    public static final String EXTRA_REPORT_ITEM = TAG + "/EXTRA_REPORT_ITEM";

    Button addButton;
    TextView bugTitle;
    TextView testCycleName;
    EditText actionEdit;
    EditText actualEdit;
    SeveritySliderView severitySlider;
    HorizontalList attachmentList;
    /**
     * Loaded from the local store in onCreate; refresh shows its name only when it is valid.
     */
    TestCycle testCycle;

    boolean hasStoragePermission;
    /**
     * Where the camera app is asked to write its photo. It is saved and restored with the instance
     * state, so it survives recreation while the camera runs.
     */
    File photoFile;

    // injected deps
    PackageManager packageManager;
    /**
     * Both packageManager and screenRecorder are filled by the inject call in onCreate, so they
     * must not be used before it.
     */
    ScreenRecorder screenRecorder;

    public static void launch(Context context) {
        launchActivity(context, ActivityRouter.getProblemActivityClass(context));
    }

    private void handleCameraResult(Intent data) {
        // The camera writes to photoFile through EXTRA_OUTPUT, so success is judged by that file
        // existing and being readable; otherwise the result is ignored.
        if (photoFile != null && photoFile.isFile() && photoFile.canRead()) {
            // The copy runs off the UI thread. refresh can run at once because the FileCopyTask
            // constructor has already added the item to the report.
            Report.runAsync(new FileCopyTask(photoFile));
            refresh();
        }
    }

    private void handleGalleryResult(Intent data) {
        final Uri uri = data.getData();
        // UriCopyTask adds its item in the constructor and does the copy in the background, so the
        // list shows the item before the copy finishes.
        Report.runAsync(new UriCopyTask(uri));
        refresh();
    }

    private void showItemDialog(final ReportItem item) {
        final Bundle bundle = new Bundle();
        // Dialog id 0 is the delete dialog; onPrepareDialog reads the item back from this bundle.
        bundle.putParcelable(EXTRA_REPORT_ITEM, item);
        // delete attachment dialog
        showDialog(0, bundle);
    }

    private void saveFields() {
        // These are the same assignments sendReport makes, so unsent edits stay in reportItemList
        // while the user is away from the screen.
        reportItemList.title = messageEdit.getText().toString();
        reportItemList.action = actionEdit.getText().toString();
        reportItemList.description = actualEdit.getText().toString();
        reportItemList.severity = severitySlider.getSeverity();
    }

    private void onAddClicked() {
        // With exactly one attachment type there is nothing to choose, so the screen closes with a
        // hint to shake for the next screenshot.
        if (AppComponentHolder.get().getAttachmentTypes().size() == 1) {
            // a single attachment type: close and let the user shake for the next screenshot
            onShakeDetected();
        } else {
            // several attachment types: let the user choose one
            showAttachmentChooser();
        }
    }

    private Dialog createAttachmentDialog() {
        return new AttachmentChooserDialog(this, this);
    }

    private Dialog createDeleteDialog() {
        Dialog dialog = new DeleteVideoDialog(this);
        return dialog;
    }

    private void showAttachmentChooser() {
        // attachment chooser dialog
        showDialog(1, null);
    }

    @Override
    public void onGalleryRequested() {
        // Opens the system chooser over external image media; the result comes back under request
        // code 4134 and is handled by handleGalleryResult.
        startActivityForResult(Intent.createChooser(
                new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                getString(R.string.applause_select_picture)), 4134);
    }

    @Override
    public void onItemLongClick(final ReportItem item) {
        showItemDialog(item);
    }

    @Override
    public void onItemClick(ReportItem item) {
        // Videos open in an external mp4 viewer, and every other item opens in the screenshot
        // editor.
        if (item instanceof VideoReportItem) {
            Uri uri = Uri.fromFile(((VideoReportItem) item).getFile());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can play the video, the error is only printed.
                e.printStackTrace();
            }
        } else {
            // The cast requires every non-video item to be an ImageReportItem; any other kind
            // would throw ClassCastException here.
            ScreenshotEditorActivity.launchEditor(this, (ImageReportItem) item, true);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.applause_problem_new;
    }

    /**
     * Colours the underline view with the given id blue while its field has focus, and grey
     * otherwise.
     */
    void highlightBar(boolean isFocused, int id) {
        View line = findViewById(id);
        if (isFocused) {
            line.setBackgroundColor(getResources().getColor(R.color.applause_blue));
        } else {
            line.setBackgroundColor(getResources().getColor(R.color.applause_grey));
        }
    }

    @Override
    void sendReport() {
        String message = messageEdit.getText().toString();
        // Trimming rejects a title that is only whitespace; the other fields may stay empty.
        if (TextUtils.isEmpty(message.trim())) {
            Toast.makeText(this, R.string.applause_problem_toast_no_message, Toast.LENGTH_LONG).show();
        } else {
            // fill data
            reportItemList.title = message;
            reportItemList.action = actionEdit.getText().toString();
            reportItemList.description = actualEdit.getText().toString();
            reportItemList.severity = severitySlider.getSeverity();

            // create, save, and send report
            final ProblemMessage problem = reportItemList.toProblem();
            Log.e(TAG, "report ready");
            AppComponentHolder.get().getSession().sendMessage(problem);
            Log.e(TAG, "session dispatched");

            // reportHelper is evicted and the list reset only after the message has been handed to
            // the session.
            reportHelper.evictAll();
            reportItemList.reset();
            finish();
        }
    }

    @Override
    public void onVideoRequested() {
        Intent captureIntent = AppComponentHolder.get().getProjectionHelper().createCaptureIntent();
        // The result, accepted or not, comes back under request code 16536, where the recorder
        // gets the projection permission and starts recording.
        startActivityForResult(captureIntent, 16536);
    }

    void deleteItem(ReportItem item) {
        reportItemList.removeItem(item);
        // Listeners are told about the change with a null path, because removing an item produces
        // no new file.
        reportItemList.notifyListeners(null);
        refresh();
    }

    @Override
    public void onShakeDetected() {
        // Uses the application context because the toast stays on screen after this activity
        // finishes.
        Toast.makeText(getApplicationContext(), R.string.applause_shake_for_next_screenshot, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCameraRequested() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // photoFile is set before launching, so handleCameraResult can find the photo when the
        // camera returns.
        photoFile = ImageUtils.getExternalScreenshotFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // If no app can handle the capture intent, nothing is started, although photoFile has
        // already been replaced.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 8268);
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
        return super.dispatchTouchEvent(event);
    }

    void refresh() {
        // Each call rebuilds the whole attachment row from reportItemList with a fresh adapter.
        ScreenshotElementAdapter adapter = new ScreenshotElementAdapter(reportItemList, this);
        attachmentList.setAdapter(adapter);
        int visibility = View.VISIBLE;
        // With 4 attachments the add button stays visible; the 5th hides it, capping how many the
        // user can add.
        if (reportItemList.itemCount() >= 5) {
            visibility = View.GONE;
        }
        addButton.setVisibility(visibility);

        // There is no else branch, so an invalid cycle leaves the name view as the layout defines
        // it.
        if (testCycle.isValid()) {
            testCycleName.setVisibility(View.VISIBLE);
            testCycleName.setText(getString(R.string.applause_problem_header_test_cycle, testCycle.getName()));
        }
    }

    @Override
    public void onResult(String resultUri) {
        // Copy tasks may call this from a background thread, so the refresh is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4134:
                // Gallery and camera results are handled only on RESULT_OK; a cancelled pick
                // leaves the report unchanged.
                if (resultCode == RESULT_OK) {
                    handleGalleryResult(data);
                }
                break;
            case 8268:
                if (resultCode == RESULT_OK) {
                    handleCameraResult(data);
                }
                break;
            case 16536:
                // The permission result is passed on whatever resultCode came back, and
                // startRecording reports whether recording actually began.
                screenRecorder.setProjectionPermission(resultCode, data);
                if (screenRecorder.startRecording()) {
                    Toast.makeText(this, getString(R.string.applause_video_recording_has_started), Toast.LENGTH_SHORT).show();
                    AppComponentHolder.get().getNotificationController().showVideo();
                    // On success the screen closes and the video notification is shown while
                    // recording runs.
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.applause_video_recording_failed_to_start), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back discards the unsent report: the list is reset and reportHelper evicted after the
        // default back handling.
        reportItemList.reset();
        reportHelper.evictAll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click other than send saves the fields first, because sendReport copies them
        // itself.
        if (v.getId() != R.id.applause_send_report) {
            saveFields();
        }
        if (v.getId() == R.id.applause_report_add_button) {
            onAddClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inject must run before anything reads packageManager or screenRecorder.
        AppComponentHolder.get().inject(this);

        attachmentList = (HorizontalList) findViewById(R.id.applause_problem_horizontal_list);

        addButton = (Button) findViewById(R.id.applause_report_add_button);
        addButton.setOnClickListener(this);
        // The label says attachment when there are several types to choose from, and screenshot
        // otherwise.
        if (AppComponentHolder.get().getAttachmentTypes().size() > 1) {
            addButton.setText(R.string.applause_problem_add_attachment);
        } else {
            addButton.setText(R.string.applause_problem_add_screenshot);
        }

        bugTitle = (TextView) findViewById(R.id.applause_report_bug_title);

        testCycleName = (TextView) findViewById(R.id.applause_report_bug_test_cycle_name);
        testCycle = AppComponentHolder.get().getLocalStore().getConfig();

        // Fields are refilled from reportItemList so an unsent report survives the screen being
        // closed and reopened. title must not be null, since its length places the cursor at the
        // end.
        messageEdit.setText(reportItemList.title);
        messageEdit.setSelection(reportItemList.title.length());
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightBar(hasFocus, R.id.applause_report_message_edit_bar);
            }
        });

        actionEdit = (EditText) findViewById(R.id.applause_report_message_action_performed);
        actionEdit.setText(reportItemList.action);
        actionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightBar(hasFocus, R.id.applause_report_message_action_performed_bar);
            }
        });

        actualEdit = (EditText) findViewById(R.id.applause_report_message_actual_result);
        actualEdit.setText(reportItemList.description);
        actualEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightBar(hasFocus, R.id.applause_report_message_actual_result_bar);
            }
        });

        severitySlider = (SeveritySliderView) findViewById(R.id.applause_severity_slider);
        // The slider starts at the severity saved in reportItemList.
        severitySlider.setSeverity(reportItemList.severity);

        hasStoragePermission = AppComponentHolder.get().getPermissionChecker().hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        // Only ids 0, the delete dialog, and 1, the attachment chooser, are handled; any other id
        // returns null.
        switch (id) {
            case 0:
                // delete attachment dialog
                dialog = createDeleteDialog();
                break;
            case 1:
                // attachment chooser dialog
                dialog = createAttachmentDialog();
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, final Bundle bundle) {
        super.onPrepareDialog(id, dialog, bundle);

        // onPrepareDialog runs on every showing, so the listener reads the item from the bundle of
        // that showing rather than the first one.
        if (id == 0) {
            final GenericDialog deleteDialog = (GenericDialog) dialog;
            deleteDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportItem item = bundle.getParcelable(EXTRA_REPORT_ITEM);
                    deleteItem(item);
                    deleteDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the view state of the two extra edit fields, saved under action and actual in
        // onSaveInstanceState.
        actionEdit.onRestoreInstanceState(savedInstanceState.getParcelable("action"));
        actualEdit.onRestoreInstanceState(savedInstanceState.getParcelable("actual"));
        // photoFile is restored before a pending camera result is delivered, so handleCameraResult
        // can still find the photo after recreation.
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up items added, edited or copied while another screen was in
        // front.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("action", actionEdit.onSaveInstanceState());
        outState.putParcelable("actual", actualEdit.onSaveInstanceState());
        // File is Serializable, so the photo path can be kept in the Bundle across recreation.
        outState.putSerializable("photoFile", photoFile);
    }
}
