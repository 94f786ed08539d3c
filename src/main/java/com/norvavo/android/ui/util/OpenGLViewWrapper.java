package com.norvavo.android.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.norvavo.android.screenshot.GlScreenshotCapturer;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.util.SystemUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("WeakerAccess")
public class OpenGLViewWrapper extends View {
    private static final String TAG = OpenGLViewWrapper.class.getSimpleName();
    GlScreenshotCapturer wrapper;
    private GLSurfaceView glView;
    private Paint strokePaint = new Paint();
    private Paint textPaint;

    public OpenGLViewWrapper(Context context) {
        super(context);
        // Alpha 128 of 255 makes the outline and the label roughly half transparent.
        strokePaint.setARGB(128, 0, 0, 0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLinearText(true);
        textPaint.setARGB(128, 0x40, 0x40, 0x40);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(24);
    }

    private void drawPlaceholder(final Canvas canvas) {
        Logger.logWarning(TAG, "Unable to overlay OpenGL content; using placeholder instead");
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        // Example: a 200x100 view gets a 192x92 outline starting at (4,4).
        rect.inset(4, 4);
        canvas.drawRect(rect, strokePaint);
        // Align.CENTER centres the text horizontally, and y is the baseline, so the label sits
        // just above the middle.
        canvas.drawText("OpenGL", rect.left + rect.width() / 2, rect.top + rect.height() / 2, textPaint);
    }

    /**
     * Draws the content of the given GLSurfaceView to the canvas,
     * or a placeholder if its pixels cannot be read.
     *
     * @param view   the GLSurfaceView from which to retrieve pixel data
     * @param canvas the destination to which to render the pixel data
     */
    private void drawGlView(final GLSurfaceView view, final Canvas canvas) {
        view.getLocationOnScreen(new int[2]);
        Logger.logVerbose(TAG, "Attempting to overlay actual OpenGL content...");

        // The placeholder is used whenever no capturer is set or the capture gives back no bitmap.
        if (!drawGlPixels(view, canvas)) {
            drawPlaceholder(canvas);
        }
    }

    /**
     * Reads the pixels of the GLSurfaceView through the wrapper and draws them to the canvas.
     *
     * @param view   the GLSurfaceView from which to retrieve the pixels to display
     * @param canvas the destination to which to place the pixels
     * @return true if the requested pixels were able to be rendered to the canvas.
     */
    private boolean drawGlPixels(final GLSurfaceView view, final Canvas canvas) {
        if (view == null) {
            throw new IllegalArgumentException("GLSurfaceView must not be null");
        }
        if (canvas == null) {
            throw new IllegalArgumentException("Canvas must not be null");
        }
        // The field is read once, so the GL-thread runnable uses this capturer even if setWrapper
        // changes the field meanwhile.
        final GlScreenshotCapturer capturer = wrapper;
        if (capturer == null) {
            Logger.logDebug(TAG, "No GLSurfaceViewWrapper found for this GLSurfaceView");
            return false;
        }
        // Trigger a frame render on the GLSurfaceView.
        Logger.logVerbose(TAG, "Waiting for GL rendering pass...");
        // Saved here so the queued event can put it back on the GL thread.
        final int renderMode = view.getRenderMode();
        // In RENDERMODE_WHEN_DIRTY the GL thread renders only on request, so requestRender asks
        // for one frame.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
        // Block further execution of this method call until the queued
        // event has run on the GL thread.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean success = new AtomicBoolean();
        // The canvas is drawn on from the GL thread while this thread waits. The latch makes that
        // drawing finish before this method returns.
        view.queueEvent(new Runnable() {
            public void run() {
                Logger.logDebug(TAG, "Frame rendered; attempting to read pixels...");
                view.setRenderMode(renderMode);
                Bitmap bitmap = capturer.capture();
                if (bitmap != null) {
                    Logger.logVerbose(TAG, "OpenGL pixels read successfully");
                    // Drawn at the canvas origin at the bitmap's own size, not at the GL view's
                    // position.
                    canvas.drawBitmap(bitmap, new Rect(0,0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);

                    success.set(true);
                } else {
                    Logger.logInfo(TAG, "Could not read OpenGL pixels");
                    success.set(false);
                }
                // Counted down on both branches, so the waiting caller resumes whether or not
                // pixels were read.
                latch.countDown();
            }
        });
        // Blocks the drawing thread until the GL-thread event has finished with the canvas.
        SystemUtils.awaitUninterruptibly(latch);
        return success.get();
    }

    @Override
    public void draw(Canvas canvas) {
        // glView must be set; with a null glView, drawGlPixels throws IllegalArgumentException.
        drawGlView(glView, canvas);
        // Hidden after every draw, including draws that showed only the placeholder.
        glView.setVisibility(GONE);
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    public void setGlView(final GLSurfaceView glView) {
        this.glView = glView;
    }

    public void setWrapper(GlScreenshotCapturer wrapper) {
        this.wrapper = wrapper;
    }
}
