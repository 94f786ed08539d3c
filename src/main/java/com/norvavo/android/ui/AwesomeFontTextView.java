/*
 * A TextView that applies the app component's body font style when it is constructed. This is
 * skipped in edit mode, so the layout preview never consults the component.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvavo.android.di.AppComponentHolder;

/**
 * @hide
 */
public class AwesomeFontTextView extends TextView {

    public AwesomeFontTextView(Context context) {
        super(context);
        applyFont();
    }

    public AwesomeFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    void applyFont() {
        if (!isInEditMode()) {
            AppComponentHolder.get().getBodyFontStyle().applyTo(this);
        }
    }

}
