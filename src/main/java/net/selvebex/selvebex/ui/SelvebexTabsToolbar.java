package net.selvebex.selvebex.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.selvebex.selvebex.ConnectTab;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.SwipableConnectTabFragment;
import net.selvebex.selvebex.auxiliary.DebugLog;

/**
 * Custom toolbar holding the tab buttons for the container Activity.
 * 
 * @see SelvebexMainActivity
 */
public class SelvebexTabsToolbar extends FrameLayout {
	/**
	 * Log tag passed to DebugLog for the indicator animation values.
	 */
	private final String tag = "SelvebexTabsToolbar";

	/**
	 * Duration in milliseconds for the indicator highlight slide animation
	 */
	private int duration = 100;
	/**
	 * The running indicator slide, or null once it has ended. A new slide cancels the old one so
	 * two animators never drive the highlight at once.
	 */
	private ValueAnimator animator;

	public LinearLayout connectButton;
	public ImageView connectIcon;
	public LinearLayout messagesButton;
	public ImageView messagesIcon;
	public LinearLayout alertsButton;
	public LinearLayout moreButton;
	public LinearLayout giftButton;
	public ImageView alertsIcon;
	public ImageView moreIcon;
	public ImageView presentIcon;
	public LinearLayout searchButton;
	public LinearLayout chatroomsButton;
	public ImageView chatroomsIcon;
	public FrameLayout indicatorHighlight;
	ModeChangeListener modeChanger;

	/**
	 * Holds the number displayed on the messages tab badge to show the unread message count
	 */
	private TextView messagesBadgeCount;
	private View messagesBadgeContainer;
	/**
	 * The unread alerts count on the alerts tab's badge
	 */
	private TextView alertsBadgeCount;
	private View alertsBadgeContainer;

	/**
	 * Index of the selected tab: 0 connect, 1 messages, 2 alerts, 3 chatrooms, 4 more. This
	 * matches the icon array order in animateIndicator and the pager's page positions.
	 */
	public int mode = 0;

	public interface ModeChangeListener {
		void onModeChanged(int newMode);
	}

	public SelvebexTabsToolbar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		inflateLayout(ctx);
		setReferences();
		// -1 places the indicator without animating. Before layout every width is 0, so scaleX
		// stays 1 here.
		updateTabAlphas(-1);
	}

	public SelvebexTabsToolbar(Context ctx) {
		super(ctx);
		inflateLayout(ctx);
		setReferences();
		updateTabAlphas(-1);
	}

	/**
	 * Does nothing when the tab is already selected. The listener hears of the new mode before the
	 * tabs are redrawn.
	 */
	private void changeMode(int mode) {
		if (this.mode != mode) {
			int previousMode = this.mode;
			this.mode = mode;
			if (modeChanger != null) {
				modeChanger.onModeChanged(this.mode);
			}
			updateTabAlphas(previousMode);
		}
	}

	private void inflateLayout(Context ctx) {
		inflate(ctx, R.layout.tabs_toolbar, this);
	}

	@SuppressLint("ResourceAsColor")
	private void updateTabAlphas(final int previousTab) {
		chatroomsButton.setAlpha(0.6f);
		connectButton.setAlpha(0.6f);
		messagesButton.setAlpha(0.6f);
		alertsButton.setAlpha(0.6f);
		moreButton.setAlpha(0.6f);
		switch (mode) {
		case 0:
			connectButton.setAlpha(1f);
			break;
		case 1:
			messagesButton.setAlpha(1f);
			break;
		case 2:
			alertsButton.setAlpha(1f);
			break;
		case 3:
			chatroomsButton.setAlpha(1f);
			break;
		case 4:
			moreButton.setAlpha(1f);
		default:
			break;
		}
		// The mode listener may have just shown or hidden buttons of this row (the search and
		// gift buttons), so the icons are measured only once that pending layout has placed them.
		if (previousTab != -1 && isLayoutRequested()) {
			addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
					removeOnLayoutChangeListener(this);
					animateIndicator(previousTab);
				}
			});
		} else {
			animateIndicator(previousTab);
		}
	}

	/**
	 * Fits the highlight to the selected icon. A 200 px highlight under a 50 px icon gets scaleX
	 * 0.25 and moves to the icon's left edge. Mode 4 keeps alpha 0, so the highlight is hidden on
	 * the more tab.
	 */
	private void animateIndicator(int previousTab) {
		float highlightAlpha = 0f;
		float scaleX = 1f;
		int parentWidth = indicatorHighlight.getWidth();
		// With the pivot at the left edge, scaling keeps that edge fixed, so translationX alone
		// decides where the highlight starts.
		indicatorHighlight.setPivotX(0);
		View[] icons = new View[] {connectIcon, messagesIcon, alertsIcon, chatroomsIcon, moreIcon};
		if (mode != 4) {
			highlightAlpha = 1f;
		}
		// Skipped while the highlight has no width, which avoids dividing by zero before layout.
		if (parentWidth > 0)
			scaleX *= icons[mode].getWidth() / (float) parentWidth;
		Rect r = new Rect();
		icons[mode].getGlobalVisibleRect(r);
		float transX = r.left;

		// -1 means the indicator is placed without animation
		if (previousTab == -1) {
			indicatorHighlight.setScaleX(scaleX);
			indicatorHighlight.setTranslationX(transX);
			indicatorHighlight.setAlpha(highlightAlpha);

		} else {
			// Cancelling also fires the old listener's onAnimationEnd, which nulls the field. The
			// field is reassigned just below, so it ends up holding the new animation.
			if (animator != null)
				animator.cancel();
			DebugLog.logInfo(tag, parentWidth + "\t" + indicatorHighlight.getTranslationX() +"\t"+ scaleX+"\t"+transX);
			// Each property gets only an end value, so the slide starts from the current values
			// and an interrupted slide carries on from where it stopped.
			animator = ObjectAnimator.ofPropertyValuesHolder(indicatorHighlight,
					PropertyValuesHolder.ofFloat("scaleX", scaleX),
					PropertyValuesHolder.ofFloat("translationX", transX),
					PropertyValuesHolder.ofFloat("alpha", highlightAlpha)).setDuration(duration);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.start();
		}
	};

	/**
	 * true hides the tabs and starts the shake on the search button. The tabs go INVISIBLE, which
	 * keeps their space so the row does not shift; the highlight goes GONE. The chatrooms and
	 * gift buttons are left as they are.
	 */
	public void setTabsVisible(boolean isCardsOpen) {
		if (isCardsOpen) {
			connectButton.setVisibility(View.INVISIBLE);
			messagesButton.setVisibility(View.INVISIBLE);
			alertsButton.setVisibility(View.INVISIBLE);
			moreIcon.setVisibility(View.INVISIBLE);
			indicatorHighlight.setVisibility(View.GONE);

			Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
			searchButton.setAnimation(shake);
		} else {
			connectButton.setVisibility(View.VISIBLE);
			messagesButton.setVisibility(View.VISIBLE);
			alertsButton.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.VISIBLE);
			indicatorHighlight.setVisibility(View.VISIBLE);
			searchButton.clearAnimation();
		}
	}

	/**
	 * Zero or negative counts hide the badge instead of showing a number.
	 */
	public void setMessagesBadgeCount(int unreadMessageCount) {
		if (unreadMessageCount <= 0)
			messagesBadgeContainer.setVisibility(View.GONE);
		else {
			messagesBadgeCount.setText("" + unreadMessageCount);
			messagesBadgeContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Like setMessagesBadgeCount, for the alerts tab.
	 */
	public void setAlertsBadgeCount(int unreadAlertCount) {
		if (unreadAlertCount <= 0)
			alertsBadgeContainer.setVisibility(View.GONE);
		else {
			alertsBadgeCount.setText("" + unreadAlertCount);
			alertsBadgeContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike changeMode, this redraws even when the mode is unchanged and never calls modeChanger.
	 */
	public void setMode(int mode) {
		int previousMode = this.mode;
		this.mode = mode;
		updateTabAlphas(previousMode);
	}

	public void setModeChanger(ModeChangeListener listener) {
		modeChanger = listener;
	}

	/**
	 * The context must be SelvebexMainActivity or the cast throws. This must run after
	 * inflateLayout, since every lookup finds inflated children.
	 */
	public void setReferences() {
		final SelvebexMainActivity activity = (SelvebexMainActivity) getContext();
		chatroomsButton = (LinearLayout) findViewById(R.id.chatrooms_button);
		chatroomsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeMode(3);
			}
		});
		chatroomsIcon = (ImageView) findViewById(R.id.chatrooms_icon);

		chatroomsButton = (LinearLayout) findViewById(R.id.chatrooms_button);
		chatroomsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeMode(3);
			}
		});
		connectButton = (LinearLayout) findViewById(R.id.connect_button);
		connectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeMode(0);
			}
		});
		connectIcon = (ImageView) findViewById(R.id.connect_icon);

		messagesButton = (LinearLayout) findViewById(R.id.messages_button);
		messagesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeMode(1);
			}
		});
		messagesIcon = (ImageView) findViewById(R.id.messages_icon);

		alertsButton = (LinearLayout) findViewById(R.id.alerts_button);
		alertsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeMode(2);
			}
		});
		alertsIcon = (ImageView) findViewById(R.id.alerts_icon);
		moreButton = (LinearLayout) findViewById(R.id.more_button);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeMode(4);
			}
		});
		moreIcon = (ImageView) findViewById(R.id.more_icon);
		giftButton = (LinearLayout) findViewById(R.id.gift_button);
		giftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the invite card owned by the activity.
				activity.inviteCard.setVisibility(View.VISIBLE);
				
			}
		});

		searchButton = (LinearLayout) findViewById(R.id.tabs_search_button);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does nothing until the connect tab and its swipable fragment both exist.
				ConnectTab connect = (ConnectTab) activity.tabsViewPager.getConnectTab();
				if (connect != null) {
					SwipableConnectTabFragment f = connect.getSwipableFragment();
					if (f != null)
						f.refreshEndOfBatchState();
				}

			}
		});

		presentIcon = (ImageView) findViewById(R.id.present_icon);

		messagesBadgeContainer = findViewById(R.id.messages_badge_count_container);
		messagesBadgeCount = (TextView) findViewById(R.id.messages_badge_count);
		alertsBadgeContainer = findViewById(R.id.alerts_badge_count_container);
		alertsBadgeCount = (TextView) findViewById(R.id.alerts_badge_count);

		indicatorHighlight = (FrameLayout) findViewById(R.id.indicator_highlight);

		// chatroomsEnabled is read once, at construction. When it is off, the chatrooms button and
		// its spacing are removed from the layout.
		if (!activity.chatRoomsEnabled) {
			findViewById(R.id.last_indicator_spacing).setVisibility(View.GONE);
			chatroomsButton.setVisibility(View.GONE);
			requestLayout();
			invalidate();
		} else {
			findViewById(R.id.last_indicator_spacing).setVisibility(View.VISIBLE);
			chatroomsButton.setVisibility(View.VISIBLE);
			requestLayout();
			invalidate();

		}

	}
}
