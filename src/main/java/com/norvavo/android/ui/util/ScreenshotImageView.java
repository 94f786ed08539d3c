/*
 * An ImageView that passes its load calls on to an ImageViewLoader bound to itself. Every
 * constructor runs init, which builds the loader only outside the layout editor. In edit mode
 * loader stays null, so the load methods must not be called there.
 */
package com.norvavo.android.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressWarnings("FieldCanBeLocal")
public class ScreenshotImageView extends ImageView {
    ImageViewLoader loader;

    public ScreenshotImageView(Context context) {
        super(context);
        init();
    }

    public ScreenshotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenshotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Building the loader runs dependency injection, which this check skips in the editor.
     */
    void init() {
        //This isn't happy in the Visual Editor.
        if (!isInEditMode()) {
            loader = new ImageViewLoader(this);
        }
    }

    public void loadScaled(String path) {
        loader.loadScaled(path);
    }

    public void loadScaled(String path, ImageViewLoader.ImageReadyListener listener) {
        loader.loadScaled(path, listener);
    }

    public void loadFull(String path) {
        loader.loadFull(path);
    }

    public void loadVideoThumbnail(String path, ImageViewLoader.ImageReadyListener listener) {
        loader.loadVideoThumbnail(path, listener);
    }
}
