/*
 * Draws a tutorial page in portrait as a shrunken copy of its children inside a drawn frame, with
 * tooltips above. onSizeChanged stores the view size that onLayout, draw and both helpers use.
 * draw runs in a fixed order: the background, then drawContent, which sets scale, offsetX and
 * offsetY, then drawFrame, which reads offsetY. drawTooltips comes last and reuses all three
 * values, so the order cannot change without breaking the frame and tooltip positions.
 */
package com.norvavo.android.dialog.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class PortraitTutorialLayout extends TutorialLayout {

    private static final String TAG = PortraitTutorialLayout.class.getSimpleName();

    private int width;
    private int height;
    private float scaledWidth;

    public PortraitTutorialLayout(Context context) {
        super(context);
        initialize();
    }

    public PortraitTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PortraitTutorialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public PortraitTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }


    /**
     * Draws the top and side bars at baseScale, centred horizontally and raised by the scaled top
     * bar height so the top bar sits just above the content. The local offsetX leaves the field
     * set by drawContent untouched for drawTooltips.
     */
    private void drawFrame(Canvas canvas) {
        canvas.save();

        int offsetX = (int) ((width - scaledWidth) / 2);
        canvas.translate(offsetX, (int) (offsetY - topBar.getIntrinsicHeight() * baseScale));
        canvas.scale(baseScale, baseScale);

        topBar.setBounds(0, 0, width, topBar.getIntrinsicHeight());
        topBar.draw(canvas);

        // In frame coordinates the side bars run down to twice the view height, which is 1.4 times
        // the view height after the 0.7 scale.
        leftBar.setBounds(0, topBar.getIntrinsicHeight(), leftBar.getIntrinsicWidth(), height * 2);
        leftBar.draw(canvas);

        rightBar.setBounds(width - rightBar.getIntrinsicWidth(), topBar.getIntrinsicHeight(), width,
                height * 2);
        rightBar.draw(canvas);

        canvas.restore();
    }

    private void drawContent(Canvas canvas) {
        canvas.save();
        // calculate scale factor based on parent view dimensions
        float contentWidth = (width - leftBar.getIntrinsicWidth() - rightBar
                .getIntrinsicWidth()) * baseScale;

        // Example: width 1000, height 1600, bars 50 wide each: contentWidth (1000−100)×0.7 = 630,
        // scale 0.63, contentHeight 1008, offsetX 185, offsetY 592 minus bottomBarHeight.
        scale = contentWidth / width;
        float contentHeight = height * scale;

        // center horizontally
        offsetX = (int) ((width - contentWidth) / 2);
        // offset from bottom
        offsetY = (int) (height - contentHeight);

        offsetY -= bottomBarHeight;

        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);

        super.draw(canvas);

        canvas.restore();
    }

    @Override
    void initialize() {
        // Portrait uses 0.7 instead of the base default 0.6, both for the frame and for the
        // content width.
        baseScale = 0.7f;
        super.initialize();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        drawContent(canvas);

        drawFrame(canvas);

        drawTooltips(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(0, 0, width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        scaledWidth = width * baseScale;
    }

}
