// Stand-in for the circle-progress library's CircleProgressView (at.grabner circleprogress isn't
// served): a view that draws its rim as a full ring and its value, out of 100, as an
// arc of the bar colour over the rim, starting at the top and going clockwise. setValueAnimated
// animates from the shown value to the new one. Only the members the app calls are here.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float value = 0f;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 10 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.DKGRAY);
    }

    /** Colour of the value arc; with several colours the first one is used. */
    public void setBarColor(int... barColors) {
        if (barColors != null && barColors.length > 0) {
            barPaint.setColor(barColors[0]);
            invalidate();
        }
    }

    /** Colour of the full ring under the value arc. */
    public void setRimColor(int rimColor) {
        rimPaint.setColor(rimColor);
        invalidate();
    }

    /** Shows the value at once, stopping a running animation. */
    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = value;
        invalidate();
    }

    /** Animates from the value shown now to the given one over the given time in ms. */
    public void setValueAnimated(float value, long animationDuration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.value, value);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleProgressView.this.value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(arcBounds, 0, 360, false, rimPaint);
        float sweep = 360f * Math.max(0f, Math.min(value, MAX_VALUE)) / MAX_VALUE;
        if (sweep > 0) {
            canvas.drawArc(arcBounds, -90, sweep, false, barPaint);
        }
    }
}
