package net.selvebex.selvebex.auxiliary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user swipe a row of a ListView sideways to dismiss it. A row dragged past half its
 * width, or flung sideways fast enough, slides out and fades; once every row in flight has slid
 * out, DismissCallbacks.onDismiss gets their positions (highest first) and the row views are put
 * back to rest, since the callback decides what happens to the items. A shorter drag slides the
 * row back. While a row is being dragged the pull-to-refresh layout, if one is set, is disabled.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /** Whether the row at this list position may be swiped away. */
        boolean canDismiss(int position);

        /** The rows at these positions (sorted highest first) were swiped away. */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /** When true only a swipe to the right dismisses; otherwise both directions do. */
    private final boolean rightSwipeOnly;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private AlertsSwipeRefreshLayout refreshLayout;
    private boolean swipeEnabled = true;

    private int viewWidth = 1;
    private float downX;
    private float downY;
    private boolean swiping;
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;

    private final List<Integer> pendingPositions = new ArrayList<Integer>();
    private final List<View> pendingViews = new ArrayList<View>();
    private int runningAnimations = 0;

    public SwipeDismissTouchListener(ListView listView, DismissCallbacks callbacks, boolean rightSwipeOnly) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        this.slop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
        this.rightSwipeOnly = rightSwipeOnly;
    }

    public void setRefreshLayout(AlertsSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!swipeEnabled) {
                    return false;
                }

                // Find the row under the finger.
                Rect rect = new Rect();
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }

                if (downView != null) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    downPosition = listView.getPositionForView(downView);
                    if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else {
                        downView = null;
                    }
                }
                // The list still gets the down event, so taps and scrolls keep working.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                if (downView != null && swiping) {
                    slideBack(downView);
                }
                resetTracking();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling counts only when it goes the same way as the drag.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (rightSwipeOnly && !dismissRight) {
                    dismiss = false;
                }

                if (dismiss && downView != null && downPosition != ListView.INVALID_POSITION) {
                    slideOut(downView, downPosition, dismissRight);
                } else if (downView != null && swiping) {
                    slideBack(downView);
                }
                resetTracking();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || !swipeEnabled) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = (deltaX > 0 ? slop : -slop);
                    listView.requestDisallowInterceptTouchEvent(true);
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(false);
                    }

                    // Cancel the list's own handling of this touch (row press, click).
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    downView.setTranslationX(deltaX - swipingSlop);
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void resetTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
    }

    private void slideBack(View rowView) {
        rowView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(animationTime)
                .setListener(null);
    }

    private void slideOut(final View rowView, final int position, boolean toRight) {
        runningAnimations++;
        rowView.animate()
                .translationX(toRight ? viewWidth : -viewWidth)
                .alpha(0)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rowView.animate().setListener(null);
                        pendingPositions.add(position);
                        pendingViews.add(rowView);
                        runningAnimations--;
                        if (runningAnimations == 0) {
                            performDismiss();
                        }
                    }
                });
    }

    /**
     * Hands every row that has slid out to the callbacks at once, highest position first, then
     * puts the row views back to rest so the list can show them again.
     */
    private void performDismiss() {
        Collections.sort(pendingPositions, Collections.reverseOrder());
        int[] dismissPositions = new int[pendingPositions.size()];
        for (int i = 0; i < dismissPositions.length; i++) {
            dismissPositions[i] = pendingPositions.get(i);
        }
        pendingPositions.clear();

        callbacks.onDismiss(listView, dismissPositions);

        for (View rowView : pendingViews) {
            rowView.setAlpha(1f);
            rowView.setTranslationX(0);
        }
        pendingViews.clear();
    }
}
