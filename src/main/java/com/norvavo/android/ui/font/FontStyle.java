/*
 * Holds a typeface that applyTo sets on a given TextView; concrete styles subclass it without
 * changes.
 */
package com.norvavo.android.ui.font;

import android.graphics.Typeface;
import android.widget.TextView;

public abstract class FontStyle
{
    public Typeface typeface;

    public void applyTo(TextView view)
    {
        view.setTypeface(typeface);
    }
}
