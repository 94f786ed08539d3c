/*
 * An ArrayAdapter that sets one given typeface on every row view it returns.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TypefaceArrayAdapter<T> extends ArrayAdapter<T> {
    private Typeface typeface;

    public TypefaceArrayAdapter(Context context, int resource, Typeface typeface) {
        super(context, resource);
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row must be a TextView or the cast throws; setting the typeface each time also
        // covers recycled views.
        View v = super.getView(position, convertView, parent);
        ((TextView) v).setTypeface(typeface);
        return v;
    }
}
