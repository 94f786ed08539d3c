/*
 * Loading indicator of three circles that pulse one after another. startAnimations builds an
 * AnimatorSet whose end listener restarts it while stopped is false. onDetachedFromWindow sets
 * stopped and cancels the set, and onAttachedToWindow rebuilds the animations only after such a
 * detach. The constructors start the first cycle before the view is attached.
 */
package net.selvebex.selvebex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.selvebex.selvebex.R;

public class BlueCirclesProgress extends LinearLayout{
    private final int animationDuration = 200;
    private final int staggerDelay = 100;
    private AnimatorSet animatorSet;
    private boolean stopped;
    public BlueCirclesProgress(Context context) {
        super(context);
        inflateLayout(context);
        startAnimations();
    }
    public BlueCirclesProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        startAnimations();
    }

    private void startAnimations(){
        ArrayList<SquareFrameLayout> circles = new ArrayList<SquareFrameLayout>();
        final SquareFrameLayout circle1 = (SquareFrameLayout)findViewById(R.id.circle1);
        final SquareFrameLayout circle2 = (SquareFrameLayout)findViewById(R.id.circle2);
        final SquareFrameLayout circle3 = (SquareFrameLayout)findViewById(R.id.circle3);
        circles.add(circle1);
        circles.add(circle2);
        circles.add(circle3);

        ArrayList<Animator> animList = new ArrayList<Animator>();
        int staggerIndex = 0;
        for(SquareFrameLayout circle: circles){
            // Each new set starts from half size, so a rebuilt set begins from the same point.
            circle.setScaleX(0.5f);
            circle.setScaleY(0.5f);
            ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    circle,
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f)
            ).setDuration(animationDuration);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
            // REVERSE with one repeat grows the circle from 0.5 to 1 and shrinks it back: 2 × 200
            // ms per circle.
            animator.setRepeatCount(1);
            // staggerIndex is the delay in ms: 0, 100 and 200 for the three circles, so the set
            // ends after 200 + 400 = 600 ms and then restarts.
            animator.setStartDelay(staggerIndex);
            animList.add(animator);
            staggerIndex+=staggerDelay;
        }
        final AnimatorSet s = new AnimatorSet();
        animatorSet = s;
        s.playTogether(animList);
        s.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from onAnimationEnd loops the pulse until the view is detached.
                if (!stopped) {
                    s.start();
                }
            }
        });
        s.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after a detach; on the first attach the constructor's loop is already
        // running, and starting again would run two sets at once.
        if (stopped) {
            stopped = false;
            startAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // stopped must be set before cancel, because cancel triggers onAnimationEnd and the
        // listener would otherwise restart the set.
        stopped = true;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }
    private void inflateLayout(Context context){
        View.inflate(context, R.layout.blue_circles_progress, this);
    }
}
