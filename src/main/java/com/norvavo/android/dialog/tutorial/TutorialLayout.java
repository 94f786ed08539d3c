/*
 * Base view group for a tutorial page: it shows its children as a non-interactive, scaled picture
 * and paints tooltip images over chosen child views. initialize loads the bar drawables, the
 * bottom bar height and the background paint. Subclasses draw the frame and content and set scale,
 * offsetX and offsetY before calling drawTooltips, which reuses that transform. Touch events and
 * focus never reach the children.
 */
package com.norvavo.android.dialog.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvavo.android.ApplauseResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TutorialLayout extends ViewGroup {

    private static final String TAG = TutorialLayout.class.getSimpleName();

    /**
     * Default shrink factor for the framed content; a subclass may change it in its own
     * initialize.
     */
    protected float baseScale = 0.6f;
    /**
     * Pixel height kept free below the content; subclasses subtract it when computing offsetY.
     */
    protected int bottomBarHeight;

    Drawable topBar;
    Drawable leftBar;
    Drawable rightBar;
    Drawable topLeftCorner;
    Drawable topRightCorner;
    private List<TutorialTooltip> tooltips;
    Paint backgroundPaint;
    /**
     * Content transform, written by the subclass draw methods and read back by drawTooltips.
     */
    protected float scale;
    protected int offsetX;
    protected int offsetY;


    public TutorialLayout(Context context) {
        super(context);
        initialize();
    }

    public TutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TutorialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TutorialLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Runs from every constructor here and again from each subclass constructor. Resources are
     * therefore loaded twice, and the tooltip list is replaced with an empty one each time. A
     * subclass override runs even during the base constructor.
     */
    void initialize() {
        // Makes the framework call the overridden draw methods for this view group, so the
        // background, frame and tooltips are drawn.
        setWillNotDraw(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Support multiple tooltips for a single layout
        tooltips = Collections.synchronizedList(new ArrayList<TutorialTooltip>());

        Resources resources = getResources();
        bottomBarHeight = resources
                .getDimensionPixelSize(ApplauseResources.Dimens.applause_tutorial_bottom_bar_height);

        topBar = resources.getDrawable(ApplauseResources.Drawables.applause_tutorial_top_bar);
        leftBar = resources.getDrawable(ApplauseResources.Drawables.applause_tutorial_left_bar);
        rightBar = resources.getDrawable(ApplauseResources.Drawables.applause_tutorial_right_bar);
        topLeftCorner = resources.getDrawable(ApplauseResources.Drawables.applause_tutorial_top_left_corner);
        topRightCorner = resources.getDrawable(ApplauseResources.Drawables.applause_tutorial_top_right_corner);

        backgroundPaint = new Paint();
        backgroundPaint
                .setColor(resources.getColor(ApplauseResources.Colors.applause_tutorial_bottom_bar_background));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false handles nothing and passes no event on, so the sample screens cannot be
        // operated.
        return false;
    }

    /**
     * Add tooltip for a specific layout view.
     *
     * @param drawableResId Drawable Id
     * @param hookResId Id of the view that should be tooltip'ed
     */
    public void addTooltip(int drawableResId, int hookResId) {
        tooltips.add(new TutorialTooltip(drawableResId, hookResId));
    }


    /**
     * Finds the corresponding views based on the registered tooltips and draw it on canvas.
     * 
     * @param canvas canvas to draw the tooltips on
     */
    protected void drawTooltips(Canvas canvas) {
        canvas.save();

        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);

        // Hook views that are not found are skipped. Each tooltip is drawn at its intrinsic size,
        // with its top-left corner on the hook view's top-left.
        for (TutorialTooltip layer : tooltips) {
            View hooked = findViewById(layer.hookId);
            if (hooked != null) {
                int[] windowOffset = new int[2];
                getLocationInWindow(windowOffset);
                int[] childOffset = new int[2];
                hooked.getLocationInWindow(childOffset);
                // Example: this layout at window position (100,200) and the hook at (160,260)
                // place the tooltip at (60,60) in unscaled layout coordinates. The canvas
                // transform then moves it along with the scaled children.
                int x = childOffset[0] - windowOffset[0];
                int y = childOffset[1] - windowOffset[1];

                // The drawable is loaded from resources again on every draw.
                Drawable tooltip = getResources().getDrawable(layer.drawableId);
                tooltip.setBounds(x, y, x + tooltip.getIntrinsicWidth(),
                        y + tooltip.getIntrinsicHeight());
                tooltip.draw(canvas);
            }
        }

        canvas.restore();
    }
}
