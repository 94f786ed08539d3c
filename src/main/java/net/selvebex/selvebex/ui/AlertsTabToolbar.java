/*
 * Two-tab toolbar whose mode is 0 for the pending tab and 1 for the mutual tab. Tapping a tab runs
 * changeMode, which notifies the registered listener and then calls updateMode. updateMode swaps
 * the icon, moves the static AlertsFragment.viewPager to the same page, and has animateIndicator
 * slide the highlight under the chosen tab. The constructors start in mode 0 and pass -1 as the
 * previous mode, which places the highlight without animation.
 */
package net.selvebex.selvebex.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.selvebex.selvebex.AlertsFragment;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;

public class AlertsTabToolbar extends FrameLayout  {
    private final String tag = "AlertsTabToolbar";
    public SelvebexMainActivity activity;
    public RelativeLayout pendingLayout;
    public RelativeLayout mutualLayout;
    public ImageView alertIcon;
    /**
     * Only 0 and 1 are valid, since animateIndicator indexes a two-element array with it; writing
     * the field directly changes nothing on screen until updateMode runs.
     */
    public int mode;
    private FrameLayout indicatorHighlight;
    private FrameLayout indicatorHighlight2;
    private int highlightWidth;
    private int animationDuration = 100;
    public AlertsTabToolbar(Context context) {
        super(context);
        mode = 0;
        activity = (SelvebexMainActivity)getContext();
        inflateLayout(context);
        setReferences();
        updateMode(-1);
    }
    public AlertsTabToolbar(Context context, AttributeSet attrs){
        super(context, attrs);
        mode = 0;
        activity = (SelvebexMainActivity)getContext();
        inflateLayout(context);
        setReferences();
        updateMode(-1);
    }

    /**
     * Does nothing when the tab is already selected; the listener is told before the view updates.
     */
    private void changeMode(int newMode){
        if(mode!=newMode) {
            int prevMode = mode;
            mode = newMode;
            if(modeChangeListener!=null){
                modeChangeListener.onModeChanged(mode);
            }
            updateMode(prevMode);
        }
    }

    /**
     * Holds the running slide so a new mode change can cancel it; cleared in onAnimationEnd.
     */
    private ValueAnimator indicatorAnimator;
    private void inflateLayout(Context context){
        View.inflate(context, R.layout.alerts_tabs_toolbar, this);
    }
    @SuppressLint("ResourceAsColor")
    private void updateMode(int prevMode){
        switch (mode){
            case 0 :
                // The tag records which drawable id alertIcon currently shows.
                alertIcon.setTag(R.drawable.connect);
                Drawable icon = getResources().getDrawable(R.drawable.connect);
                alertIcon.setImageDrawable(icon);
                // While the static pager is null, only the toolbar changes and no page is
                // switched.
                if(AlertsFragment.viewPager!=null){
                    AlertsFragment.viewPager.setCurrentItem(0);
                }
                break;
            case 1:
                Drawable b_icon = getResources().getDrawable(R.drawable.connect_clicked);
                alertIcon.setImageDrawable(b_icon);
                alertIcon.setTag(R.drawable.connect_clicked);
                if(AlertsFragment.viewPager!=null){
                    AlertsFragment.viewPager.setCurrentItem(1);
                }
                break;
        }
        animateIndicator(prevMode);
    }
    /**
     * The target x is the tab's on-screen left edge, used directly as translationX. For the mutual
     * tab it is shifted 30 px left and the highlight takes friendsyblue; the pending tab's
     * highlight takes selvebex_darkGrey. E.g. a mutual tab with left edge 400 gives 370.
     */
    private void animateIndicator(final int prevMode){
        int width = indicatorHighlight.getWidth();
        indicatorHighlight.setPivotX(0);
        RelativeLayout[] tabs = {pendingLayout, mutualLayout};
        Rect location = new Rect();
        tabs[mode].getGlobalVisibleRect(location);
        float newX=location.left;
        if(mode==1) {
			indicatorHighlight.setBackgroundColor(getResources().getColor(R.color.friendsyblue));
            newX = location.left-30;
		}
        else{
            indicatorHighlight.setBackgroundColor(getResources().getColor(R.color.selvebex_darkGrey));
        }
        if(prevMode==-1){
            indicatorHighlight.setScaleX(1);
            indicatorHighlight.setTranslationX(newX);
            indicatorHighlight.setAlpha(1);
        }
        else {
            // Cancelling also fires the old listener's onAnimationEnd, which clears the field
            // before the new animator is assigned, so one animation drives translationX at a time.
            if(indicatorAnimator!=null) {
                indicatorAnimator.cancel();
            }
            DebugLog.logInfo(tag, width+"\t"+indicatorHighlight.getTranslationX()+"\t"+1f+"\t" + newX);
            // Only end values are given, so each property animates from its current value over 100
            // ms; scaleX and alpha end at 1, and normally only translationX moves.
            indicatorAnimator = ObjectAnimator.ofPropertyValuesHolder(
				indicatorHighlight,
				PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("translationX", newX),
				PropertyValuesHolder.ofFloat("alpha", 1)
			).setDuration(animationDuration);
            indicatorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            indicatorAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
                indicatorAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
            indicatorAnimator.start();
        }
    }
    public interface OnModeChangeListener{
    	public void onModeChanged(int mode);
    }
    OnModeChangeListener modeChangeListener;
    /**
     * Unlike changeMode, sets the mode without notifying the listener and even when it is
     * unchanged.
     */
    public void setMode(int newMode){
        int prevmode = mode;
    	mode = newMode;
    	updateMode(prevmode);
    }
    public void setModeChanger(OnModeChangeListener listener){
    	modeChangeListener = listener;
    }
    /**
     * Wires both tabs to changeMode and looks up the views; the constructors call it after
     * inflation and before updateMode, which needs alertIcon and indicatorHighlight.
     */
    public void setReferences(){
        pendingLayout = (RelativeLayout)findViewById(R.id.pending_layout);
        pendingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMode(0);
            }
        });
        mutualLayout = (RelativeLayout)findViewById(R.id.mutual_layout);
        mutualLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMode(1);
            }
        });
        alertIcon = (ImageView)findViewById(R.id.alert_icon);
        indicatorHighlight = (FrameLayout)findViewById(R.id.indicator_highlight);
        indicatorHighlight2 = (FrameLayout)findViewById(R.id.indicator_highlight2);
        highlightWidth = indicatorHighlight.getWidth();
    }
}
