/*
 * Shows a two-card tutorial overlay that starts hidden. The first tap anywhere on it fades from
 * the first card to the second. The second tap fades the whole overlay out, hides it and calls the
 * registered CloseListener. The animating flag ignores taps while a card fade runs, and the
 * dismissing flag stops a second dismissal from starting.
 */
package net.selvebex.selvebex.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;

public class ChatRoomsTutorial extends FrameLayout implements View.OnClickListener {
    private View[] cards;
    /**
     * 0 while the first card shows and 1 once the second has been shown; nothing sets it back to
     * 0.
     */
    private int currentStep = 0;
    private boolean animating = false, dismissing = false;
    private OnClickListener clickListener;

    /**
     * Called once the dismiss fade has ended and the overlay is hidden.
     */
    public interface CloseListener {

    	public void onFinished();
    }
    
    
    private CloseListener callback;

    public ChatRoomsTutorial(Context context) {
        super(context);

        DebugLog.logInfo("ChatRoomsTutorial", "one arg ");

        initLayout(context);
        initCards(context);
    }

    public ChatRoomsTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        DebugLog.logInfo("ChatRoomsTutorial", "two args");

        initLayout(context);
        initCards(context);
    }

    public ChatRoomsTutorial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DebugLog.logInfo("ChatRoomsTutorial", "three args");

        initLayout(context);
        initCards(context);
    }

    private void initLayout(Context context) {
        inflate(context, R.layout.chatrooms_tutorial, this);

        UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(getContext().getApplicationContext()));

        // Starts GONE, so the host must make it VISIBLE to show the tutorial.
        setVisibility(GONE);
    }

    /**
     * Both fades start together with the default duration. Only the incoming fade clears
     * animating. The outgoing card ends at alpha 0 but stays VISIBLE.
     */
    private void swapCards(View from, View to) {
        DebugLog.logInfo("ChatRoomsTutorial", "swap cards");

        animating = true;
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(from, PropertyValuesHolder.ofFloat("alpha", 0f));
        anim.setInterpolator(new LinearInterpolator());
        anim.start();

        // Alpha is set to 0 before the card becomes visible, so it never appears at full opacity
        // before its fade begins.
        to.setAlpha(0f);
        to.setVisibility(VISIBLE);
        anim = ObjectAnimator.ofPropertyValuesHolder(to, PropertyValuesHolder.ofFloat("alpha", 1f));
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        anim.start();
    }

    private void showNextCard() {
        swapCards(cards[0], cards[1]);
    }

    private void initCards(Context context) {
        cards = new View[2];

        // Index 0 is the card shown first and index 1 the card faded in on the first tap.
        cards[0] = findViewById(R.id.card_2);
        cards[1] = findViewById(R.id.card_3);

        // Goes through the overridden setOnClickListener, which also records the listener, so
        // onInterceptTouchEvent starts claiming touches.
        setOnClickListener(this);
    }

    public void dismiss() {

        // Fades the whole overlay. When the fade ends, the overlay is hidden and alpha is restored
        // to 1, so a later setVisibility(VISIBLE) shows it fully opaque. currentStep is not reset
        // here.
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 0f));
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(GONE);
                setAlpha(1f);
                dismissing = false;

                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        anim.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Whenever a click listener is set, this returns true, so the overlay takes every touch
        // from its children and a tap anywhere reaches onClick.
        return clickListener != null;
    }

    @Override
    public void onClick(View view) {
        DebugLog.logInfo("ChatRoomsTutorial", "click: " + animating);

        // Taps during a card fade are dropped, not queued.
        if (!animating) {
            switch (currentStep) {
                case 0:
                    currentStep = 1;
                    showNextCard();
                    break;

                case 1:
                    // dismissing stays true until the fade-out ends, so taps during that fade do
                    // not start a second animation.
                    if (!dismissing) {
                        dismissing = true;
                        dismiss();
                    }
                    break;
            }
        }
    }

    public void setCB(CloseListener cb) {
    	callback = cb;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }
}
