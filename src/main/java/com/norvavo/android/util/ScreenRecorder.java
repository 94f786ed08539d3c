/*
 * Records the screen to an MPEG-4 file in the public Movies directory through MediaProjection. The
 * caller first stores the consent result with setProjectionPermission. startRecording then sizes
 * the video from the display and the high-quality camcorder profile, prepares a MediaRecorder,
 * obtains the projection and mirrors the display into the recorder's surface through a virtual
 * display. A recording ends through stopRecording, through the projection stopping, or after the
 * one-minute auto-stop posted on handler. stopRecording releases the resources, then deletes the
 * file or attaches it to the report depending on the intent action. context, handler, displayName
 * and stopRunnable are assigned from outside.
 */
package com.norvavo.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.messages.VideoReportItem;
import com.norvavo.android.notification.VideoNotification;
import com.norvavo.android.ui.ProblemActivity;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    private static final String tag = ScreenRecorder.class.getSimpleName();
    /**
     * onProjectionStop sets this extra, so the "recording ended" toast appears only for stops that
     * come through it.
     */
    private static final String EXTRA_SHOW_NOTIFICATION_KEY = tag + "/EXTRA_SHOW_NOTIFICATION";
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private long startTime;
    private File outputFile;
    private MediaProjection projection;
    private Intent resultData;
    private int resultCode;
    Context context;
    Handler handler;
    String displayName;
    public Runnable stopRunnable;
    private boolean recording;

    static final class RecordSize {
        final int width;
        final int height;
        final int densityDpi;

        RecordSize(int width, int height, int densityDpi) {
            this.width = width;
            this.height = height;
            this.densityDpi = densityDpi;
        }
    }

    /**
     * Scales the display by percentage. If the camera profile cannot hold that size, the result
     * shrinks to fit the camera frame while keeping the display's aspect ratio. A camera size of
     * -1x-1 means no profile.
     */
    private RecordSize computeRecordSize(int dispWidth, int dispHeight, int dispDensity, boolean dispLandscape,
                                         int cameraWidth, int cameraHeight, int percentage) {
        // Apply the percentage on the DispWidth/height to maintain aspectRatio
        int recWidth = (dispWidth * percentage) / 100;
        int recHeight = (dispHeight * percentage) / 100;

        RecordSize result;
        if ((cameraWidth == -1) && (cameraHeight == -1)) {
            // Couldn't determine camera size, use the screen size instead.
            result = new RecordSize(recWidth, recHeight, dispDensity);
        } else {
            // Camera dimensions in the display's orientation
            int recAxisWidth = dispLandscape ? cameraWidth : cameraHeight;
            int recAxisHeight = dispLandscape ? cameraHeight : cameraWidth;

            // A portrait display swaps the camera frame, so a 1280x720 profile becomes 720 wide
            // and 1280 high. The display size is kept only if it fits both axes.
            if ((recAxisWidth >= recWidth) && (recAxisHeight >= recHeight)) {
                // Display size fits within the camera size
                result = new RecordSize(recWidth, recHeight, dispDensity);

            } else {
                // Derive the other axis from the display's aspect ratio
                if ((recWidth * recAxisHeight) >= (recHeight * recAxisWidth)) {
                    // Cross-multiplication compares aspect ratios. For a 1200x1920 display and
                    // 720x1280 axes, 1200*1280 = 1536000 is at least 1920*720 = 1382400, so the
                    // width stays 720 and the height becomes 1382400/1200 = 1152, the same 0.625
                    // ratio.
                    recAxisHeight = (recHeight * recAxisWidth) / recWidth;
                } else {
                    recAxisWidth = (recWidth * recAxisHeight) / recHeight;
                }
                result = new RecordSize(recAxisWidth, recAxisHeight, dispDensity);
            }
        }

        return result;
    }

    private void showRecordingEndedToast(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_SHOW_NOTIFICATION_KEY, false)) {
            Toast.makeText(context, ApplauseResources.Strings.applause_video_recording_ended, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the real display metrics and always passes 100 percent, so only the camera limit can
     * shrink the recorded size.
     */
    private RecordSize getRecordingSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int recWidth = metrics.widthPixels;
        int recHeight = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;

        Logger.logDebug(tag, "Display size: " + recWidth + "x" + recHeight + "@" + densityDpi);

        boolean dispLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Logger.logDebug(tag, "Display landscape: " + dispLandscape);

        CamcorderProfile camcorderProfile =
                CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        // Without a QUALITY_HIGH profile both axes become -1, which computeRecordSize treats as
        // "use the display size".
        int camWidth = (camcorderProfile != null) ? camcorderProfile.videoFrameWidth : -1;
        int camHeight = (camcorderProfile != null) ? camcorderProfile.videoFrameHeight : -1;
        Logger.logDebug(tag, "Camera size: " + camWidth + "x" + camHeight);

        Logger.logDebug(tag, "Size percentage: " + 100);
        return computeRecordSize(recWidth, recHeight, densityDpi, dispLandscape,
                                    camWidth, camHeight, 100);
    }

    /**
     * The pending stop is removed first, so only one stopRunnable is queued; it runs on handler
     * after 60000 ms.
     */
    public void scheduleAutoStop() {
        cancelAutoStop();
        handler.postDelayed(stopRunnable, 60000);
    }

    /**
     * Must be called with the consent result before startRecording, which hands these values to
     * getProjection.
     */
    public void setProjectionPermission(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public void stopRecording(Intent intent) {
        Logger.logDebug(tag, "Stopping screen recording...");
        if (isRecording()) {
            // Clearing the flag first means the later onStop callback, caused by
            // projection.stop(), reaches stopRecording with recording false and does nothing.
            setRecording(false);
            cancelAutoStop();
            showRecordingEndedToast(intent);
            boolean stoppedCleanly = true;
            // The projection stops feeding the surface before recorder.stop() finishes the file. A
            // failure in either only marks the stop as not clean.
            try {
                projection.stop();
                recorder.stop();
            } catch (Exception e) {
                stoppedCleanly = false;
                Log.e(tag, "Error while cleaning up recorder", e);
            } finally {
                // Runs whatever happened above, so both the recorder and the virtual display are
                // released.
                recorder.release();
                virtualDisplay.release();
            }

            AppComponentHolder.get().getNotificationController().hideVideo();

            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            // Cancel deletes the video and finish attaches it when the recorder stopped cleanly.
            // Any other action keeps the file without attaching it.
            if (VideoNotification.cancelAction.equals(intent.getAction())) {
                outputFile.delete();
            } else if (VideoNotification.finishAction.equals(intent.getAction())) {
                // launch problem with attachment
                ProblemActivity.launch(context);
                // The problem screen has already been launched either way; only adding the video
                // item depends on a clean stop.
                if (stoppedCleanly) {
                    VideoReportItem item = new VideoReportItem(outputFile.getAbsolutePath());
                    AppComponentHolder.get().getReport().addItem(item);
                }
            }

            Logger.logDebug(tag, "Screen recording stopped.");
        }

    }

    /**
     * startTime is reset on both start and stop, so after a stop getStartTime reports the stop
     * moment.
     */
    public void setRecording(boolean recording) {
        startTime = System.currentTimeMillis();
        this.recording = recording;
    }

    public void cancelAutoStop() {
        handler.removeCallbacks(stopRunnable);
    }

    public File createOutputFile() {
        String filename = Attachment.createVideoFileName();
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File file = new File(root, filename);

        return file;
    }

    public boolean startRecording() {
        boolean started = false;
        Logger.logDebug(tag, "Starting screen recording...");

        // A second call while recording logs and returns false without touching the running
        // recorder.
        if (recording) {
            Logger.logDebug(tag, "Already recording?");
        } else {
            RecordSize videoSize = getRecordingSize();
            Logger.logDebug(tag, "Recording: " + videoSize.width + "x" + videoSize.height + "@" +
                                    videoSize.densityDpi);

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source first, then output format, then encoder and
            // size, all before prepare.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(videoSize.width, videoSize.height);
            recorder.setVideoEncodingBitRate(1500000);
            outputFile = createOutputFile();
            Logger.logDebug(tag, "Output file " + outputFile);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            try {
                recorder.prepare();
            } catch (IOException e) {
                Logger.logException(tag, "Unable to prepare MediaRecorder", e);
                // Releasing here leaves recording false and no projection requested; the call
                // returns false.
                recorder.release();
                return started;
            }

            projection =
                    AppComponentHolder.get().getProjectionHelper().getProjection(resultCode, resultData);
            // A null projection is taken as denied consent: the prepared recorder is released and
            // false is returned.
            if ( projection == null ) {
                Log.w(tag, "User denied access to screen capturing");
                recorder.release();
            } else {
                // The callback runs on handler and sends a stop from the system side through
                // onProjectionStop.
                projection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        ScreenRecorder.this.onProjectionStop();
                    }
                }, handler);

                // The surface exists only after prepare and must be taken before start. The
                // virtual display renders into it at the computed size and density.
                Surface surface = recorder.getSurface();
                virtualDisplay = projection.createVirtualDisplay(displayName, videoSize.width, videoSize.height,
                        videoSize.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, surface, null, null
                );
                recorder.start();

                setRecording(true);
                scheduleAutoStop();
                Logger.logDebug(tag, "Screen recording started.");
                started = true;
            }

        }

        return started;
    }

    /**
     * A finish-action intent with the toast flag makes a projection that stopped on its own end
     * like a finish action, so the video is attached when stopped cleanly.
     */
    public void onProjectionStop() {
        Intent intent = new Intent(VideoNotification.finishAction);
        intent.putExtra(EXTRA_SHOW_NOTIFICATION_KEY, true);
        stopRecording(intent);
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isRecording() {
        return recording;
    }

}
