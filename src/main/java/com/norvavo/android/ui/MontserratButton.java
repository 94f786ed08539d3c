/*
 * A Button that applies the app component's title font style when it is constructed. This is
 * skipped in edit mode, so the layout preview never consults the component.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.norvavo.android.di.AppComponentHolder;

/**
 * @hide
 */
public class MontserratButton extends Button {

    public MontserratButton(Context context) {
        super(context);
        applyFont();
    }

    public MontserratButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    void applyFont() {
        if (!isInEditMode()) {
            AppComponentHolder.get().getTitleFontStyle().applyTo(this);
        }
    }

}
