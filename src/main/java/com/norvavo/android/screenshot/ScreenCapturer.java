package com.norvavo.android.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.messages.ImageReportItem;
import com.norvavo.android.messages.Report;
import com.norvavo.android.report.ImageSaver;
import com.norvavo.android.ui.util.OpenGLViewWrapper;
import com.norvavo.android.ui.util.TextureViewWrapper;
import com.norvavo.android.util.ImageUtils;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Captures the screen of the activity in front into the report: its window is drawn into a
 * bitmap, and the TextureViews and GLSurfaceViews, which draw nothing there, through their
 * wrappers. ImageSaver saves the bitmap and hands its path to the report screens.
 */
public class ScreenCapturer {

    /**
     * Runs on the main thread. With no activity in front, nothing is captured.
     */
    public static void capture(Activity activity) {
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        drawCovered(root, canvas);
        File file = ImageUtils.getInternalScreenshotFile();
        AppComponentHolder.get().getReport().addItem(new ImageReportItem(file.getAbsolutePath()));
        Report.runAsync(new ImageSaver(bitmap, file));
    }

    private static void drawCovered(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextureView) {
            TextureViewWrapper wrapper = new TextureViewWrapper(view.getContext());
            wrapper.setView((TextureView) view);
            wrapper.draw(canvas);
        } else if (view instanceof GLSurfaceView) {
            final GLSurfaceView glView = (GLSurfaceView) view;
            final GlScreenshotCapturer capturer = new GlScreenshotCapturer(glView);
            // Queued ahead of the wrapper's capture, on the GL thread, whose context is the view's.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    capturer.wrap(((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL());
                }
            });
            OpenGLViewWrapper wrapper = new OpenGLViewWrapper(view.getContext());
            wrapper.setGlView(glView);
            wrapper.setWrapper(capturer);
            wrapper.layout(0, 0, glView.getWidth(), glView.getHeight());
            int[] location = new int[2];
            glView.getLocationInWindow(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            wrapper.draw(canvas);
            canvas.restore();
            // The wrapper hides the view it drew; the app's screen stays as it was.
            glView.setVisibility(View.VISIBLE);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawCovered(group.getChildAt(i), canvas);
            }
        }
    }
}
