/*
 * A vertical wrapper that inflates overlay_container, which has a toolbar with a back arrow, a
 * title and a caller-supplied navigation listener. The toolbar text is given a light typeface and
 * a white colour. Callers place their own content inside the ViewGroup returned by getAttachPoint.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.selvebex.selvebex.R;

public class OverlayContainer extends LinearLayout {

    private ViewGroup attachPoint;
    private String title;
    private OnClickListener navigationClickListener;

    /**
     * The title and listener are stored before initViews runs, because initViews reads both
     * fields.
     */
    public OverlayContainer(Context context, String title,
                            OnClickListener navigationClickListener) {
        super(context);
        this.title = title;
        this.navigationClickListener = navigationClickListener;
        initViews(context);
    }

    private void initViews(Context context){
        inflate(context, R.layout.overlay_container, this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.overlay_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_48dp);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        toolbar.setTitle(title);

        // Only the toolbar subtree is styled, so content added later to the attach point keeps its
        // own typeface and colour.
        applyTypefaceRecursively(toolbar, UiUtils.getLightTypeface(
                context.getApplicationContext()), context);

        // init attach point
        attachPoint = (ViewGroup) findViewById(R.id.rest_of_fragment);
    }

    /**
     * Walks the tree depth-first; every TextView, including subclasses such as Button, gets the
     * typeface and a white text colour, and ViewGroups are searched through all their children.
     */
    public static void applyTypefaceRecursively(View v, Typeface typeface,
                                                Context context) {
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
            ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                applyTypefaceRecursively(((ViewGroup) v).getChildAt(i), typeface, context);
            }
        }
    }

    /**
     * Holds the rest_of_fragment container found in initViews.
     */
    public ViewGroup getAttachPoint(){
        return this.attachPoint;
    }
}
