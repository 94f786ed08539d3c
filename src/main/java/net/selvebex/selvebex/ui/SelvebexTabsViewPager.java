package net.selvebex.selvebex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

import net.selvebex.selvebex.AlertsFragment;
import net.selvebex.selvebex.ChatroomsTab;
import net.selvebex.selvebex.ConnectTab;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.MessagingTab;
import net.selvebex.selvebex.MoreTab;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.Alert;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.PrivateMessage;
import net.selvebex.selvebex.framework.UserFriendsiesPreview;

/**
 * Forwards calls to the tab fragments by page index. Every forwarder does nothing when setup has
 * not run or when that page's fragment has not been created or has been collected.
 */
public class SelvebexTabsViewPager extends ViewPager {
	private TabsAdapter adapter;
	private SelvebexMainActivity mainActivity;
	/** Set by setRefreshAfterAction; the next onResume reloads the tabs and clears it. */
	private boolean refreshAfterAction = false;
	/** Off by default: swipes are ignored until setPagingEnabled(true). */
	private boolean pagingEnabled = false;
	/*
	 * A ViewPager that ignores touch events, so pages only change through
	 * setCurrentItem.
	 */

	public SelvebexTabsViewPager(Context context) {
		super(context);
	}

	public SelvebexTabsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passes the connect filter settings to the connect tab.
	 */
	public void applyConnectFilter(String college, String gender, String shouldGetActive,
			List<SelvebexUser.DepartmentOrGroup> deptGroups) {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			// deptGroups must not be null once the adapter exists, because its size is logged
			// before the tab is checked.
			DebugLog.logInfo("SelvebexTabsViewPager", "school:" + college + " Gender:" + gender
					+ " Size of deptGroups:" + String.valueOf(deptGroups.size()));
			if (tab != null)
				tab.updateFilters(college, gender, shouldGetActive, deptGroups);
		}
	}

	public void clearMessagingTab() {
		if (adapter != null) {
			MessagingTab tab = (MessagingTab) adapter.getFragment(1);
			if (tab != null) {
				tab.refreshBanner();
			}
		}
	}

	/**
	 * Linear search of matchedItems that returns the first item with the given id. It returns null
	 * when the list is null or nothing matches.
	 */
	public UserFriendsiesPreview findContact(final SelvebexMainActivity mainActivity, String friendId) {
		// loop through list to find contact
		UserFriendsiesPreview contact = null;
		if (mainActivity.matchedItems != null) {
			for (UserFriendsiesPreview each : mainActivity.matchedItems) {
				if (each.getUserId().equals(friendId)) {
					contact = each;
					break;
				}
			}
		}
		return contact;
	}

	/**
	 * Passes the updated connection ids to the connect tab.
	 */
	public void updateConnectIds(List<String> allIds, boolean favoritesUpdated) {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null)
				tab.setCardsFromList(allIds, favoritesUpdated);
		}
	}

	/**
	 * Shows the connect tab's detail view for the given user and avatar.
	 */
	public void updateConnectAvatar(SelvebexUser selvebex, Drawable avatar) {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null)
				tab.showDetailView(selvebex, avatar);
		}
	}

	public void refreshAlerts() {
		if (adapter != null) {
			AlertsFragment tab = (AlertsFragment) adapter.getFragment(2);
			if (tab != null)
				tab.refreshAlerts();
		}
	}

	public void refreshChatrooms() {
		if (adapter != null)
			try {
				ChatroomsTab tab = (ChatroomsTab) adapter.getFragment(3);
				if (tab != null)
					tab.refreshRooms();
			} catch (Exception e) {

			}
	}

	public void refreshConnectTab() {
		if (adapter != null) {
			ConnectTab connectTab = (ConnectTab) adapter.getFragment(0);
			if (connectTab != null) {
				connectTab.hideDetail();
			}
		}

	}

	public void refreshMoreTab() {
		if (adapter != null) {
			MoreTab moreTab = (MoreTab) adapter.getFragment(4);
			if (moreTab != null) {
				moreTab.populateViews();
			}
		}

	}
	
	/**
	 * Any failure here is caught and printed rather than thrown. That covers a missing adapter,
	 * tab or fragment.
	 */
	public void refreshMysteryMatch(){
		try{
			DebugLog.logInfo("SelvebexTabsViewPager", " about to refresh mystery match status");
			((ConnectTab) adapter.getFragment(0)).getSwipableFragment().showTutorialIfNeeded();
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the tabs that show the user's own data or the search results: the connect cards
	 * and the more tab (profile picture and name).
	 */
	public void refresh() {
		resetConnectTab();
		refreshMoreTab();
	}

	/**
	 * Asks for a reload of the tabs at the next onResume.
	 */
	public void setRefreshAfterAction(boolean refreshAfterAction) {
		this.refreshAfterAction = refreshAfterAction;
	}

	/**
	 * Runs the reload asked for with setRefreshAfterAction, once: the connect cards and more tab,
	 * the thread list (forced) and the mystery match state.
	 */
	public void onResume() {
		if (adapter == null || !refreshAfterAction)
			return;
		refreshAfterAction = false;
		refresh();
		setMessagingEnabled(true);
		refreshMysteryMatch();
	}

	/**
	 * The mystery match became mutual: the thread list is reloaded at once, so its mystery-match
	 * row drops the timer.
	 */
	public void showMysteryMutual(SelvebexMainActivity mainActivity) {
		setMessagingEnabled(true);
	}

	/**
	 * Called when the mutual screen opens. The new mutual brings a new thread and new alerts, and
	 * a reload asked for before the screen opened runs now.
	 */
	public void onMutualShown() {
		setMessagingEnabled(true);
		refreshAlerts();
		onResume();
	}

	/**
	 * Switches to the alerts tab, whose list shows the invite bonus counter.
	 */
	public void goToCounter() {
		if (adapter == null)
			return;
		setCurrentItem(2);
		refreshAlerts();
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	/**
	 * Returns whether the connect tab is the current page and has its detail view open.
	 */
	public boolean isConnectTabActive() {
		// True only when page 0 is showing and the connect tab has its detail view open.
		if (adapter == null)
			return false;
		int curItem = getCurrentItem();
		if (curItem == 0) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null)
				return tab.hasDetail();
		}
		return false;
	}

	public boolean isConnectTabLoading() {
		if (adapter == null)
			return false;

		ConnectTab tab = (ConnectTab) adapter.getFragment(0);
		if (tab != null) {
			return tab.isCardsOpen();
		}
		return false;
	}

	public boolean isMessagingTabActive() {
		if (adapter == null)
			return false;

		MessagingTab tab = (MessagingTab) adapter.getFragment(1);
		if (tab != null)
			return tab.hasActiveConversation();

		return false;
	}

	/**
	 * Together with onTouchEvent returning false, this stops swiping while children still receive
	 * touches, so pages change only through setCurrentItem, unless setPagingEnabled(true) was called.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	public void showMessagingList(SelvebexMainActivity mainActivity) {
		if (adapter != null && (MessagingTab) adapter.getFragment(1) != null) {
			FragmentManagerHelper.hidePrivateMessaging(mainActivity);
		}
	}

	/**
	 * Shows the messaging tab for a contact built from the given values.
	 */
	public void showMessagingForContact(SelvebexMainActivity mainActivity, String first, String second,
			String third, String fourth) {
		// Arguments go to the constructor in the order second, fourth, first, third. The remaining
		// values are fixed.
		showMessagingFragment(mainActivity,
				new UserFriendsiesPreview(second, fourth, first, third, false, null, false, 2, 0, 0));
	}

	/**
	 * Shows the messaging tab for the contact that sent the given alert.
	 */
	public void showMessagingForAlert(final SelvebexMainActivity mainActivity, Alert alert) {
		UserFriendsiesPreview contact = findContact(mainActivity, alert.getFromId());

		if (contact != null) {
			showMessagingFragment(mainActivity, contact);
		}
		DebugLog.logInfo("SelvebexTabsViewPager",
				"showMessagingFragment for alert. contact: " + contact);
	}

	/**
	 * Shows the messaging tab for the contact matching the given user.
	 */
	public void showMessagingForUser(final SelvebexMainActivity mainActivity, SelvebexUser user) {
		// The numeric id is turned into a string to match the ids in matchedItems.
		UserFriendsiesPreview contact = findContact(mainActivity, "" + user.getId());

		if (contact != null) {
			showMessagingFragment(mainActivity, contact);
		}
	}

	/**
	 * Shows the messaging fragment for the given contact and switches to the messaging tab.
	 */
	public void showMessagingFragment(final SelvebexMainActivity mainActivity,
			UserFriendsiesPreview selvebex) {
		if (adapter == null)
			return;

		// Switches to page 1 only when the messaging fragment exists.
		MessagingTab tab = (MessagingTab) adapter.getFragment(1);
		if (tab != null) {
			FragmentManagerHelper.showPrivateMessaging(mainActivity, selvebex);
			setCurrentItem(1);

		}
	}

	public void updateMessagingTab(SelvebexMainActivity mainActivity, boolean flag, String value) {
		if (adapter != null) {
			MessagingTab tab = (MessagingTab) adapter.getFragment(1);
			if (tab != null)
				tab.onConversationUpdate(flag, value);
		}
	}

	public void refreshConnectUser(String userId, SelvebexUser selvebex, boolean shouldShow) {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null)
				tab.showCardsFor(userId, selvebex, shouldShow);
		}
	}

	public void updateConnectUser(String userId, SelvebexUser selvebex, boolean shouldShow) {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null)
				tab.updateCards(userId, selvebex, shouldShow);
		}
	}

	/**
	 * Forwards the message to the messaging tab if its conversation is active, otherwise
	 * refreshes the messaging tab.
	 */
	public void updateMessageThread(PrivateMessage message, boolean me) {
		if (adapter == null)
			return;
		MessagingTab tab = (MessagingTab) adapter.getFragment(1);
		if (tab != null) {
			// getActiveConversationName must not be null. When me is true, the caller's message
			// object has its sender id overwritten with "-1" before it is forwarded.
			if (tab.getActiveConversationName().equals(message.getSenderId())) {
				if (me)
					message.setSenderId("-1");
				tab.forwardEvent(message);
			} else {
				setMessagingEnabled(true);
			}
		}

	}

	/**
	 * Passes the flag on to the messaging tab.
	 */
	public void setMessagingEnabled(final boolean noBenefit) {
		if (adapter != null) {
			final MessagingTab tab = (MessagingTab) adapter.getFragment(1);
			if (tab!=null)
		   tab.refreshIfStale(noBenefit);				
			}
		}

	/**
	 * These getters must only be called after setup, because they do not check the adapter. They
	 * return null for pages not yet created. Page 3 holds a second ConnectTab when chatrooms are
	 * disabled.
	 */
	public Fragment getConnectTab() {
		return adapter.getFragment(0);
	}

	public Fragment getMeetTab() {
		return adapter.getFragment(3);
	}

	public Fragment getMoreTab() {
		return adapter.getFragment(4);
	}

	public void resetConnectTab() {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null)
				tab.refreshCards();
		}
	}

	public void stopConnectTab() {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null) {
				tab.createCards();
			}
		}
	}

	public void startConnectTab() {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null) {
				tab.recreateCardsIfUserChanged();
			}
		}
	}

	public void updateConnectTab() {
		if (adapter != null) {
			ConnectTab tab = (ConnectTab) adapter.getFragment(0);
			if (tab != null) {
				tab.resetCards();
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled ? super.onTouchEvent(event) : false;

	}

	/**
	 * Adapter for the five main tabs. Keeps weak references to the fragments it creates.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter {
		/**
		 * Keyed by pager position. Weak references mean this cache never keeps a fragment alive on
		 * its own. A later getItem for the same position replaces the entry.
		 */
		protected Hashtable<Integer, WeakReference<Fragment>> fragmentCache = new Hashtable<Integer, WeakReference<Fragment>>();
		private SelvebexMainActivity context;

		public TabsAdapter(FragmentManager fm, SelvebexMainActivity context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment page = null;
			int newPosition = position;
			if (!context.chatRoomsEnabled)
				newPosition = newPosition - 1;
			// With chatrooms off, position 3 also builds a ConnectTab. getFragment(0) still
			// returns the one at position 0.
			switch (position) {
			case 3:
				if (context.chatRoomsEnabled) {
					page = new ChatroomsTab();
					break;
				}
				// without chatrooms this position shows the connect tab
			case 0:
				page = new ConnectTab();
				break;
			case 1:
				page = new MessagingTab();
				break;
			case 2:
				page = new AlertsFragment();
				break;
			case 4:
				page = new MoreTab();
				break;

			default:
				return null;
			}
			DebugLog.logInfo("SelvebexTabsViewPager", "getItem for position " + position);

			fragmentCache.put(position, new WeakReference<Fragment>(page));
			return page;
		}

		/**
		 * Must equal the five cases in getItem and the toolbar's five modes.
		 */
		@Override
		public int getCount() {
			// To change amount of tabs in view pager, modify this fixed value.
			return 5;

		}

		public Fragment getFragment(int position) {
			WeakReference<Fragment> mWeak = fragmentCache.get(position);
			return mWeak == null ? null : mWeak.get();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment page = (Fragment) super.instantiateItem(container, position);
			fragmentCache.put(position, new WeakReference<Fragment>(page));
			return page;
		}
	}

	/**
	 * Needs setup to have run, since mainActivity is dereferenced for every page except 2. Pages 1
	 * to 4 hide the loading view. Page 0 shows it only while shouldFetchProfile is set. The
	 * toolbar is hidden on every page but 2.
	 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		if (item == 1 || item == 3 || item == 4 || item == 2) {
			FragmentManagerHelper.hideLockedSchool(mainActivity);
		} else if (mainActivity.shouldFetchProfile) {
			FragmentManagerHelper.showLockedSchool(mainActivity);

		}
		if (item != 2) {
			mainActivity.setGiftButtonVisible(false);
		}
	}

	/**
	 * Do initial setup for this ViewPager. Creates an adapter for the main tab Fragments and
	 * sets up a page listener to synchronize the bottom tab navigation icons with the pager.
	 * 
	 * @param context
	 *            container Activity, needs FragmentManager for adapter
	 */
	public void setup(final SelvebexMainActivity context) {
		if (getAdapter() != null) {

		}
		adapter = new TabsAdapter(context.getSupportFragmentManager(), context);
		setAdapter(adapter);

		// With five pages, a limit of 4 keeps every page attached, so the weakly cached fragments
		// stay reachable for the forwarders.
		setOffscreenPageLimit(4);
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int i) {
				context.tabsToolbar.setMode(i);
			}
		});
		mainActivity = context;

	}
}
