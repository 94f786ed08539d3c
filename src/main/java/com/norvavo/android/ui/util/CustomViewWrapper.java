/*
 * A view whose drawing is handed over to a settable CanvasDrawer; setView must come before the
 * first draw, since draw calls the drawer directly.
 */
package com.norvavo.android.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class CustomViewWrapper extends View {

    private CanvasDrawer view;

    public CustomViewWrapper(final Context context) {
        super(context);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Replaces View.draw without calling super, so only the drawer paints anything.
        view.draw(canvas);
    }


    public CanvasDrawer getView() {
        return view;
    }


    public void setView(final CanvasDrawer view) {
        this.view = view;
    }
}
