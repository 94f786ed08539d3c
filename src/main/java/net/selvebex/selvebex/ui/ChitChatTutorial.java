/*
 * Shows a three-card ChitChat tutorial overlay that starts hidden; showIfNotSeen reveals it only
 * while a flag in the session preferences is unset. The first tap swaps to the second card, slides
 * a mock ChitChat window in and blinks the friends button. The second swaps to the third card and
 * blinks the next-conversation button, and the third fades the overlay out and stores the flag.
 * Blinking runs on a Timer whose task posts to a Handler. It stops on dismissal or detach and
 * restarts on reattach for the current step.
 */
package net.selvebex.selvebex.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;

public class ChitChatTutorial extends FrameLayout implements View.OnClickListener {
    private ImageView friendsButton;
    private ImageView nextConvoButton;
    private View fakeWindow;
    private View[] cards;
    /**
     * 0 before any tap, 1 while the friends button blinks and 2 while the next-conversation button
     * blinks; it only ever increases.
     */
    private int step = 0;
    private boolean animating = false;
    /**
     * Set when dismissal starts, so further taps on the last step do not start another fade.
     */
    private boolean finished = false;
    private Handler handler;
    private Runnable blinkRunnable;
    private Timer blinkTimer;
    private OnClickListener clickListener;
    /**
     * The session preference set once the tutorial is dismissed, so that it shows only once.
     */
    private static final String TUTORIAL_SEEN_KEY = "SEEN_CHITCHAT_TUTORIAL";

    public ChitChatTutorial(Context context) {
        super(context);
        DebugLog.logInfo("ChitChatTutorial", "one arg ");

        initLayout(context);
        initViews(context);
    }

    public ChitChatTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        DebugLog.logInfo("ChitChatTutorial", "two args");

        initLayout(context);
        initViews(context);
    }

    public ChitChatTutorial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DebugLog.logInfo("ChitChatTutorial", "three args");

        initLayout(context);
        initViews(context);
    }

    private void initLayout(Context context) {
        inflate(context, R.layout.chitchat_tutorial, this);

        UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(getContext().getApplicationContext()));

        setVisibility(GONE);
    }

    private void swapCards(View from, View to) {
        DebugLog.logInfo("ChitChatTutorial", "swap cards");

        animating = true;
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(from, PropertyValuesHolder.ofFloat("alpha", 0f));
        anim.setInterpolator(new LinearInterpolator());
        anim.start();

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

    /**
     * Both buttons get their base images and tag 0 before blinking starts. The tag holds the blink
     * phase: 0 or null means the next tick makes the view bright, and 1 means it dims.
     */
    private void startBlink(final ImageView view, int imgRes) {
        friendsButton.setImageResource(R.drawable.friends_grey_larger);
        friendsButton.setTag(0);
        nextConvoButton.setImageResource(R.drawable.chitchat_white);
        nextConvoButton.setTag(0);

        // Created on first use. A Handler built with no looper binds to the calling thread's
        // looper, here the thread running clicks and attach callbacks.
        if (handler == null)
            handler = new Handler();

        // Each tick flips the view. Starting from tag 0, ticks at 0, 500 and 1000 ms give alpha 1,
        // 0.4 and 1, so one full blink takes a second.
        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                if (view.getTag() == null || ((Integer)view.getTag()) == 0) {
                    view.setAlpha(1f);
                    view.setTag(1);
                } else {
                    view.setAlpha(0.4f);
                    view.setTag(0);
                }
            }
        };

        // Cancelling the old timer first keeps only one blink running, so moving to step 2 stops
        // the friends button from blinking.
        if (blinkTimer != null)
            blinkTimer.cancel();
        blinkTimer = new Timer();
        blinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread; posting to the handler
                // moves the view change onto the handler's thread.
                handler.post(blinkRunnable);
            }
        }, 0, 500);
    }

    private void showFirstStep() {
        swapCards(cards[0], cards[1]);
        startBlink(friendsButton, R.drawable.friends_grey_larger);
        slideInWindow();
    }

    private void initViews(Context context) {
        cards = new View[3];

        cards[0] = findViewById(R.id.card_1);
        cards[1] = findViewById(R.id.card_2);
        cards[2] = findViewById(R.id.card_3);

        fakeWindow = findViewById(R.id.fake_chitchat_window);
        friendsButton = (ImageView) findViewById(R.id.chitchat_friends_button_tutorial);
        nextConvoButton = (ImageView) findViewById(R.id.next_convo_button_chitchat_tutorial);
        // The context must be a SelvebexMainActivity. The chat rooms button and its spacing are
        // hidden when chat rooms are off.
        if (!((SelvebexMainActivity)getContext()).chatRoomsEnabled) {
            // With chat rooms off, the chat rooms button and the spacing that belongs to it are
            // hidden.
            findViewById(R.id.extra_highlight_spacing).setVisibility(GONE);
            findViewById(R.id.chatrooms_button).setVisibility(GONE);
        }

        setOnClickListener(this);
    }

    private void showSecondStep() {
        swapCards(cards[1], cards[2]);
        // The friends blink may have stopped at 0.4, so its alpha is restored to full before the
        // next button blinks.
        friendsButton.setAlpha(1f);
        startBlink(nextConvoButton, R.drawable.chitchat_white);
    }

    private void slideInWindow() {
        // Places the window one width to the right and animates translationX to 0. If it has not
        // been laid out yet, getWidth returns 0 and it appears in place without sliding.
        fakeWindow.setTranslationX(fakeWindow.getWidth());
        fakeWindow.setVisibility(VISIBLE);
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(fakeWindow, PropertyValuesHolder.ofFloat("translationX", 0f));
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    private SharedPreferences preferences() {
        // Opens the same named preferences file in private mode on each call.
        return getContext().getSharedPreferences(getContext().getString(R.string.session_preferences), Context.MODE_PRIVATE);
    }

    /**
     * Shows the tutorial unless it was dismissed before (the ChitChat screen calls this as it opens).
     */
    public void showIfNotSeen() {
        // The default is false, so the tutorial shows until dismiss has stored the flag.
        if (!preferences().getBoolean(TUTORIAL_SEEN_KEY, false))
            setVisibility(VISIBLE);
    }

    public void dismiss() {
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 0f));
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(GONE);
                setAlpha(1f);
                if (blinkTimer != null)
                    blinkTimer.cancel();
                finished = false;
                // commit writes synchronously. The flag is stored only after the fade ends, so a
                // tutorial closed mid-fade is shown again later.
                preferences().edit().putBoolean(TUTORIAL_SEEN_KEY, true).commit();
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        anim.start();
    }

    @Override
    public void onClick(View view) {
        DebugLog.logInfo("ChitChatTutorial", "click: " + animating);
        if (!animating) {
            switch (step) {
                case 0:
                    step = 1;
                    showFirstStep();
                    break;

                case 1:
                    step = 2;
                    showSecondStep();
                    break;

                case 2:
                    if (!finished) {
                        finished = true;
                        dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a click listener is set, the overlay takes every touch from its children, so a tap
        // anywhere advances a step.
        return clickListener != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow stops the blink, so it is restarted here for whichever step is
        // current; at step 0 nothing blinks yet.
        if (getVisibility() == VISIBLE && step == 1)
            startBlink(friendsButton, R.drawable.friends_grey_larger);
        else if (getVisibility() == VISIBLE && step == 2)
            startBlink(nextConvoButton, R.drawable.chitchat_white);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer and removes any posted tick, so no view is changed after detach.
        if (blinkTimer != null)
            blinkTimer.cancel();
        if (handler != null)
            handler.removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }
}
