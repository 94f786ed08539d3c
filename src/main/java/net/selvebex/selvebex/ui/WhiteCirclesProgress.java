/*
 * Pulses three circles from the inflated layout as a looping loading indicator. Each circle starts
 * at half scale, grows to full size and shrinks back, with start delays of 0, 100 and 200 ms, so
 * the pulse ripples across them. The set restarts itself whenever it ends while pulsing is true.
 * Detaching clears the flag and cancels the set, and attaching turns the flag back on and starts
 * the set again.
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

public class WhiteCirclesProgress extends LinearLayout{

	private final int duration = 200;
	private final int stagger = 100;

	private AnimatorSet pulseSet;
	private boolean pulsing = true;

	public WhiteCirclesProgress(Context context) {
		super(context);
		inflateLayout(context);
		// The layout must be inflated first, because startAnimations finds the circles by id.
		startAnimations();
	}

	public WhiteCirclesProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		startAnimations();
	}

	private void startAnimations(){
		ArrayList<SquareFrameLayout> circles = new ArrayList<SquareFrameLayout>();
		circles.add((SquareFrameLayout) findViewById(R.id.circle1));
		circles.add((SquareFrameLayout) findViewById(R.id.circle2));
		circles.add((SquareFrameLayout) findViewById(R.id.circle3));
		
		ArrayList<Animator> animList = new ArrayList<Animator>();
		
		int offset = 0;
		
		for(SquareFrameLayout v : circles){ //each view, in turn

			v.setScaleX(0.5f);
			v.setScaleY(0.5f);

			//create animations and add to array
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
			ValueAnimator a = ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY).setDuration(duration);
			a.setInterpolator(new AccelerateInterpolator());
			a.setRepeatMode(ValueAnimator.REVERSE);
			// One repeat in REVERSE mode runs each animator up and back down, 200 ms each way, so
			// a circle takes 400 ms plus its delay.
			a.setRepeatCount(1);
			a.setStartDelay(offset);
			
			animList.add(a);
			offset += stagger;
		}

		final AnimatorSet animatorSet = new AnimatorSet();
		
		animatorSet.playTogether(animList);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The set restarts every time it ends, until the view is detached.
				if (pulsing) {
					animatorSet.start();
				}
			}
		});
		
		pulseSet = animatorSet;
		animatorSet.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		pulsing = true;
		// Only a set that is not started is started again, which covers a set cancelled on detach.
		if (pulseSet != null && !pulseSet.isStarted()) {
			pulseSet.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The flag is cleared before cancel, because cancel also fires onAnimationEnd, which would
		// otherwise restart the set.
		pulsing = false;
		if (pulseSet != null) {
			pulseSet.cancel();
		}
		super.onDetachedFromWindow();
	}
	
	private void inflateLayout(Context context) {
		View.inflate(context, R.layout.white_circles_progress, this);
	}
}
