package com.norvavo.android.screenshot;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.norvavo.android.logging.Logger;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Installed as the GL wrapper of a GLSurfaceView, so it keeps the GL object and can later read the
 * frame back into a Bitmap.
 */
public class GlScreenshotCapturer implements GLSurfaceView.GLWrapper {
    private static final String TAG = GlScreenshotCapturer.class.getSimpleName();

    private GLSurfaceView surfaceView;
    private AtomicReference<GL> glReference;
    private int[] pixels;
    private Bitmap cache;

    public GlScreenshotCapturer(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.glReference = new AtomicReference<GL>();
    }

    /**
     * reads pixels using OpenGlES and returns them as an array of ints
     *
     * @param gl       the OpenGL object
     * @param width    width of the OpenGL component
     * @param height   height of the OpenGL component
     * @return return the pixels for the OpenGL component
     */
    private int[] readPixels(GL10 gl, int width, int height) {
        // Reads straight into the reused pixels array. Its length must equal width * height, which
        // capture ensures.
        IntBuffer pixelBuffer = IntBuffer.wrap(pixels);
        pixelBuffer.position(0);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
        return pixels;
    }

    /**
     * Flip the rows of the pixels vertically and swap their red and blue channels
     *
     * @param pixels the pixels to flip
     * @param width  width of the OpenGL component
     * @param height height of the OpenGL component
     * @return the flipped array of pixels
     */
    private int[] flipVertical(int[] pixels, int width, int height) {
        // Covers half the rows, rounded up. For height 5, y runs 0..2, and row 2 pairs with
        // itself, so its channels are still swapped exactly once. GL returns the bottom row first,
        // while Bitmap expects the top row first.
        for (int y = 0; y < (height + 1) / 2; y++) {
            for (int x = 0; x < width; x++) {
                int temp = pixels[(y * width) + x];
                // Keeps bits 24-31 and 8-15 and exchanges bits 0-7 with bits 16-23, so 0x11223344
                // becomes 0x11443322.
                int pb = (temp >> 16) & 0xff;
                int pr = (temp << 16) & 0xff0000;
                int pix1 = (temp & 0xff00ff00) | pr | pb;
                int temp2 = pixels[((height - 1 - y) * width) + x];
                pb = (temp2 >> 16) & 0xff;
                pr = (temp2 << 16) & 0xff0000;
                int pix2 = (temp2 & 0xff00ff00) | pr | pb;
                pixels[((height - 1 - y) * width) + x] = pix1;
                pixels[(y * width) + x] = pix2;
            }
        }
        return pixels;
    }


    /**
     * Capture a screenshot from the OpenGL component using the OpenGLES interface.
     */
    public Bitmap capture() {
        Bitmap bitmap = null;
        // Null until wrap has been called, and then there is nothing to capture.
        GL10 gl = (GL10) glReference.get();

        if (gl == null) {
            return null;
        }

        try {
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();

            // reset pixel buffer
            if (pixels == null || width * height != pixels.length) {
                // Reallocated only when the size changes. Otherwise the previous frame's array is
                // overwritten.
                pixels = new int[width * height];
            }

            pixels = readPixels(gl, width, height);
            pixels = flipVertical(pixels, width, height);
            
            if (cache != null) {
                Logger.logVerbose(TAG, "Recycling old OpenGL screneshot cache bitmap");

                // This recycles the bitmap returned by the previous capture, so callers must not
                // use that bitmap after the next capture.
                cache.recycle();
            }

            cache = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            bitmap = cache;

        } catch (OutOfMemoryError ex) {
            // Running out of memory yields null instead of propagating the error.
            Log.w("Applause", "Unable to capture OpenGL screenshot due to lack of memory");
        }

        return bitmap;
    }

    @Override
    public GL wrap(GL paramGL) {
        // GLSurfaceView passes its GL object here, and returning it unchanged leaves rendering
        // unaffected.
        glReference.set(paramGL);

        return paramGL;
    }

}
