package com.norvavo.android.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.notification.VideoNotification;
import com.norvavo.android.screenshot.ScreenCapturer;

/**
 * Fills the package-private fields of this package's classes for DefaultAppComponent.
 */
public class UtilInjector {

    public static ScreenRecorder newScreenRecorder(DefaultAppComponent component) {
        final ScreenRecorder recorder = new ScreenRecorder();
        recorder.context = component.getContext();
        recorder.handler = new Handler(Looper.getMainLooper());
        recorder.displayName = "ApplauseScreenRecorder";
        // The automatic stop finishes the recording as the notification's save action does.
        recorder.stopRunnable = new Runnable() {
            @Override
            public void run() {
                recorder.stopRecording(new Intent(VideoNotification.finishAction));
            }
        };
        return recorder;
    }

    /**
     * The listener captures the screen in front into the report and opens the report when the
     * device is shaken (over 2.7 g, at most once a second).
     */
    public static ShakeDetector newShakeDetector(final DefaultAppComponent component) {
        ShakeDetector detector = new ShakeDetector();
        detector.config = component.getConfig();
        detector.sensorManager = (SensorManager) component.getContext().getSystemService(Context.SENSOR_SERVICE);
        detector.listener = new SensorEventListener() {
            long lastShake;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0] / SensorManager.GRAVITY_EARTH;
                float y = event.values[1] / SensorManager.GRAVITY_EARTH;
                float z = event.values[2] / SensorManager.GRAVITY_EARTH;
                long now = System.currentTimeMillis();
                if (Math.sqrt(x * x + y * y + z * z) > 2.7 && now - lastShake > 1000) {
                    lastShake = now;
                    ScreenCapturer.capture(component.getLifecycleTracker().getForegroundActivity());
                    component.getReportLauncher().launch();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        return detector;
    }

    public static ProjectionHelper newProjectionHelper(DefaultAppComponent component) {
        ProjectionHelper helper = new ProjectionHelper();
        helper.projectionManager = (MediaProjectionManager) component.getContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return helper;
    }
}
