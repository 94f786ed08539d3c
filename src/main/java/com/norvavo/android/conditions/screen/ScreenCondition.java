/*
 * Describes the default display as JSON: size, density, orientation, rotation and color count. The
 * constructor looks up the display through the window service and fills metrics once, so width,
 * height and density stay those read at construction. Orientation, rotation and colors query the
 * display on each refresh. refresh writes every key into the one result object that toJson
 * returns.
 */
package com.norvavo.android.conditions.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.norvavo.android.conditions.Condition;
import com.norvavo.android.protocol.JsonPuts;

import org.json.JSONObject;

/**
 * Screen-related conditions.
 */
public class ScreenCondition implements Condition {
    Display display;
    DisplayMetrics metrics = new DisplayMetrics();
    JSONObject result = new JSONObject();

    public ScreenCondition(Context context) {
        initDisplay(context);
    }

    static String orientationName(int orientation) {
        switch (orientation) {
            case 1:
                return "portrait";
            case 2:
                return "landscape";
            case 3:
                return "square";
            default:
                return "undefined";
        }
    }

    /**
     * Landscape when wider, portrait when taller, square when equal; 1080 by 1920 gives portrait.
     */
    static String orientationFor(int width, int height) {
        int orientation = 3;
        if (width > height) {
            orientation = 2;
        } else if (height > width) {
            orientation = 1;
        }
        return orientationName(orientation);
    }

    /**
     * Known densities get bucket names; any other value is reported as its number followed by dpi,
     * so 400 gives 400dpi.
     */
    static String densityName(DisplayMetrics metrics) {
        switch (metrics.densityDpi) {
            case 120:
                return "ldpi";
            case 160:
                return "mdpi";
            case 213:
                return "tvdpi";
            case 240:
                return "hdpi";
            case 320:
                return "xhdpi";
            case 480:
                return "xxhdpi";
            case 640:
                return "xxxhdpi";
            default:
                return metrics.densityDpi + "dpi";
        }
    }

    private void initDisplay(Context context) {
        display = ((WindowManager)
            context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
    }

    /**
     * Rotation codes 1, 2 and 3 become 90, 180 and 270 degrees; any other code gives 0.
     */
    static int rotationDegrees(int rotation) {
        int degree = 0;
        switch (rotation) {
            case 1:
                degree = 90;
                break;
            case 2:
                degree = 180;
                break;
            case 3:
                degree = 270;
                break;
        }
        return degree;
    }

    @Override
    public void refresh() {
        addAll();
    }

    @Override
    public JSONObject toJson() {
        return this.result;
    }

    void addAll() {
        addSize();
        addOrientation();
        addColors();
    }

    void addColors() {
        int colors;
        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(this.display.getPixelFormat(), pixelFormat);
        boolean hasAlpha = PixelFormat.formatHasAlpha(this.display.getPixelFormat());
        // The budget starts at all bits per pixel. With alpha, the bits of one byte-sized share,
        // bitsPerPixel divided by bytesPerPixel, are taken off, so 32 bits over 4 bytes leaves 24.
        long budget = (long) pixelFormat.bitsPerPixel;
        // Alpha bits do not count towards the number of colors
        if (!(!hasAlpha || pixelFormat.bytesPerPixel <= 0)) {
            budget = ((long) pixelFormat.bitsPerPixel) - (((long) pixelFormat.bitsPerPixel) / ((long) pixelFormat.bytesPerPixel));
        }
        // 2 shifted left by budget minus 1 equals 2 to the power of budget: 24 bits give 16777216
        // colors, and 16 bits without alpha give 65536.
        colors = 2 << ((int) (budget - 1));
        JsonPuts.put(this.result, "colors", colors);
    }

    void addSize() {
        JsonPuts.put(this.result, "width", this.metrics.widthPixels);
        JsonPuts.put(this.result, "height", this.metrics.heightPixels);
        JsonPuts.put(this.result, "density", densityName(this.metrics));
    }

    void addOrientation() {
        // Orientation uses the display's current width and height rather than the stored metrics.
        JsonPuts.put(this.result, "orientation", orientationFor(this.display.getWidth(), this.display.getHeight()));
        JsonPuts.put(this.result, "rotation", rotationDegrees(this.display.getRotation()));
    }

}
