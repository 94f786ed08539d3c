/*
 * Shows adapter views in one horizontal row inside a scroll view. Every item view is built up
 * front, and none is recycled.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontally scrolling list that adds every adapter view into a single row.
 *
 * @hide
 */
public class HorizontalList extends HorizontalScrollView {

    public HorizontalList(Context context) {
        super(context);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void populate(ScreenshotElementAdapter adapter) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view is recycled: both convertView and parent are null for every position.
            View item = adapter.getView(i, null, null);

            item.setClickable(true);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            container.addView(item, itemParams);
        }

        // The row reuses this scroll view's own layout params.
        addView(container, getLayoutParams());
    }

    public void setAdapter(ScreenshotElementAdapter adapter) {
        // A HorizontalScrollView can hold only one direct child, so the old row must be removed
        // before populate adds a new one.
        removeAllViews();
        populate(adapter);
    }

}
