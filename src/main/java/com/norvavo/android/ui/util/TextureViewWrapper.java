/*
 * A view that draws a bitmap snapshot of a TextureView, taken once in setView, at the texture
 * view's position within the window. Below API 14, or before setView, there is no snapshot and
 * draw paints nothing. The snapshot is never refreshed, so later frames of the texture view do not
 * appear.
 */
package com.norvavo.android.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.TextureView;
import android.view.View;

public class TextureViewWrapper extends View {
    private TextureView view;
    private Bitmap snapshot;

    public TextureViewWrapper(final Context context) {
        super(context);
    }

    @Override
    public void draw(final Canvas canvas) {
        if (view == null || snapshot == null) {return;}
        int[] textureViewCoordinates = new int[2];
        view.getLocationInWindow(textureViewCoordinates);
        int[] screenCoordinates = new int[2];
        view.getLocationOnScreen(screenCoordinates);

        // Placed at the texture view's window offset, not at this view's own position.
        canvas.drawBitmap(snapshot, textureViewCoordinates[0], textureViewCoordinates[1], null);
    }

    public TextureView getView() {
        return view;
    }


    /**
     * On API 14 and above the view must not be null, since getBitmap is called on it at once.
     */
    public void setView(final TextureView view) {
        this.view = view;

        // TextureView.getBitmap() is only available from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            snapshot = view.getBitmap();
        }
    }
}
