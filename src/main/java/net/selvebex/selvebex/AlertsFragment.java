/*
 * The fragment shows two swipeable alert lists as pages of a pager, loads both from the server,
 * and routes a tap on an alert to another tab or screen of the host activity. onCreateView wires
 * the lists, toolbar, settings button and placeholder adapters. onActivityCreated then either
 * reattaches adapters the activity already holds or calls loadAlerts, which fires two independent
 * requests and swaps in a fresh adapter as each one answers. The toolbar's mode (0 pairs with
 * alertsList, 1 with testList) decides which list's emptiness drives the shared empty-text view
 * and whether the settings button may show. Swiping a row removes it at once, and a non-cancelable
 * dialog then either sends a hide request or puts the row back.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;

import java.util.Stack;
import java.util.Vector;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.AlertsSwipeRefreshLayout;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.auxiliary.SwipeDismissTouchListener;
import net.selvebex.selvebex.framework.Alert;
import net.selvebex.selvebex.framework.ChatRoomMessage;
import net.selvebex.selvebex.ui.AlertsTabToolbar;
import net.selvebex.selvebex.ui.AlertsTabViewPager;
import net.selvebex.selvebex.ui.TagLayout;
import net.selvebex.selvebex.ui.UiUtils;
import net.selvebex.selvebex.ui.UnlockedInviteView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views and session values are held in fields assigned in onCreateView, and the listeners attached
 * there read them, so those listeners rely on onCreateView having returned before they fire.
 */
public class AlertsFragment extends Fragment {
    /**
     * Static, so one value is shared by all instances, and each onCreateView overwrites it with
     * the views of the newest inflated layout.
     */
    public static AlertsTabViewPager viewPager;
    public static UnlockedInviteView unlockView;
    private SelvebexMainActivity activity;
    private Typeface typeface;
    private String authToken;
    private String userId;
    private AlertsSwipeRefreshLayout swipeRefresh;
    public AlertsTabToolbar alertsToolbar;
    private View emptyAlertText;
    private ListView alertsList;
    private ListView testList;
    private FloatingActionButton settingsButton;
    public Stack<Integer> tabHistory = new Stack<>();
    /**
     * True from the start of loadAlerts until the first of its two responses arrives. While it is
     * set, onRefresh starts no new load and the layout listener keeps the spinner visible.
     */
    private boolean loading = false;

    /**
     * Fetches both alert lists from the server and fills their adapters.
     */
    private void loadAlerts() {
        // With no connection nothing is requested, so the spinner that a pull gesture may have
        // started is stopped here, since no response will arrive to stop it.
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
            return;
        }

        // On each layout pass the spinner is forced on while loading continues and
        // activity.alertsAdapter is still null, which keeps it visible during a first load. Once
        // either condition fails, the listener unregisters itself on the next pass. The NewApi
        // suppression is there because removeOnGlobalLayoutListener needs API level 16.
        swipeRefresh.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                if (activity.alertsAdapter == null && loading)
                    swipeRefresh.setRefreshing(true);
                else
                    swipeRefresh.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        loading = true;

        DebugLog.logInfo("AlertsFragment", "getting alerts");
        // This request and the mutual one below answer independently and in either order, and each
        // callback rebuilds only its own adapter.
        SelvebexServerCalls.getAlerts(authToken, userId, -1, true, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String... errorMessage) {
                // A 401 logs the user out, a 400 shows a retry message, a 200 rebuilds the
                // adapter, and any other code is only logged. The tail of the callback, which
                // clears the badge, the spinner and the loading flag, runs for every code.
                if (code == 401) {
                    Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                    activity.logout();
                } else if (code == 400) {
                    DebugLog.logInfo("AlertsFragment", "Alert get failed");
                    UiUtils.showToast("An error occurred, please try again", activity);
                } else if (code == 200) {
                    try {
                        DebugLog.logInfo("AlertsFragment", json.toString());

                        JSONArray array = json.getJSONArray("alerts");
                        // The fresh adapter replaces the previous one on the activity. It outlives
                        // this fragment's views, so onActivityCreated can reattach it later
                        // without another request.
                        activity.alertsAdapter = new AlertsAdapter(activity);

                        for (int i = 0; i < array.length(); i++) {
                            Alert alert = new Alert(array.getJSONObject(i));
                            activity.alertsAdapter.add(alert);
                        }

                        // Until this line the list keeps showing whatever adapter it had before.
                        alertsList.setAdapter(activity.alertsAdapter);

                        // The empty-text view is shared by both lists, so this response only
                        // updates it while mode 0 is showing. A later mode change recomputes it in
                        // onModeChanged.
                        if (alertsToolbar.mode == 0) {
                            if (activity.alertsAdapter.getCount() == 0) {
                                emptyAlertText.setVisibility(View.VISIBLE);
                            } else {
                                emptyAlertText.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as a missing "alerts" key, is only logged, and the
                        // user sees no message.
                        DebugLog.logWarning("AlertsFragment", "Alert json problem");
                    }
                } else
                    DebugLog.logInfo("AlertsFragment", "Alert get failed");

                // The unread count is cleared by a load while the alerts tab shows, not by the
                // one the pager runs for the hidden tab at sign-in.
                if (activity.tabsViewPager.getCurrentItem() == 2)
                    activity.setBadgeCount(0);
                // Both callbacks stop the spinner and clear loading, so whichever response arrives
                // first ends the refresh state even while the other is still pending.
                swipeRefresh.setRefreshing(false);

                loading = false;
            }
        });

        // Same handling as the request above, for the second list: it fills
        // activity.mutualAlertsAdapter, attaches it to testList and updates the empty text only in
        // mode 1.
        SelvebexServerCalls.getMutualAlerts(authToken, userId, -1, true, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String... errorMessage) {
                if (code == 401) {
                    Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                    activity.logout();
                } else if (code == 400) {
                    DebugLog.logInfo("AlertsFragment", "Alert get failed");
                    UiUtils.showToast("An error occurred, please try again", activity);
                } else if (code == 200) {
                    try {
                        DebugLog.logInfo("AlertsFragment", json.toString());

                        JSONArray array = json.getJSONArray("alerts");
                        activity.mutualAlertsAdapter = new AlertsAdapter(activity);

                        for (int i = 0; i < array.length(); i++) {
                            Alert alert = new Alert(array.getJSONObject(i));
                            activity.mutualAlertsAdapter.add(alert);
                        }

                        testList.setAdapter(activity.mutualAlertsAdapter);

                        if (alertsToolbar.mode == 1) {
                            if (activity.mutualAlertsAdapter.getCount() == 0) {
                                emptyAlertText.setVisibility(View.VISIBLE);
                            } else {
                                emptyAlertText.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logWarning("AlertsFragment", "Alert json problem");
                    }
                } else
                    DebugLog.logInfo("AlertsFragment", "Alert get failed");

                // The unread count is cleared by a load while the alerts tab shows, not by the
                // one the pager runs for the hidden tab at sign-in.
                if (activity.tabsViewPager.getCurrentItem() == 2)
                    activity.setBadgeCount(0);
                swipeRefresh.setRefreshing(false);

                loading = false;
            }
        });
        DebugLog.logInfo("AlertsFragment", "alerts server calls made");
    }

    /**
     * Must run after alertsToolbar is assigned, because the toolbar is handed to the refresh
     * layout here, and before the two list setups, which pass swipeRefresh to their dismiss
     * listeners.
     */
    private void setupSwipeRefresh(View rootView) {
        swipeRefresh = (AlertsSwipeRefreshLayout) rootView.findViewById(R.id.alerts_swipe_container);
        swipeRefresh.setSwipeableChildren(R.id.alerts_list, R.id.test_list);
        swipeRefresh.setAlertsTabsToolbar(alertsToolbar);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load starts no second pair of requests, and the pending
                // responses then stop the spinner.
                if (!loading)
                    loadAlerts();
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.friendsyblue, R.color.white, R.color.friendsyteal, R.color.textgray);
    }

    /**
     * The settings button fades as alertsList scrolls down. A first visible position of 0 gives
     * alpha 0.80, and each further row lowers it by 0.15, so position 3 gives 0.35 and 4 gives
     * 0.20. Position 5 or more, or any mode other than 0, hides the button.
     */
    private void updateSettingsButton(int firstVisibleItemPosition) {
        if (alertsToolbar.mode == 0 && firstVisibleItemPosition <= 4) {
            settingsButton.setVisibility(View.VISIBLE);

            if (firstVisibleItemPosition == 0)
                settingsButton.setAlpha(0.80f);
            else if (firstVisibleItemPosition == 1)
                settingsButton.setAlpha(0.65f);
            else if (firstVisibleItemPosition == 2)
                settingsButton.setAlpha(0.50f);
            else if (firstVisibleItemPosition == 3)
                settingsButton.setAlpha(0.35f);
            else
                settingsButton.setAlpha(0.20f);
        } else
            settingsButton.setVisibility(View.GONE);
    }

    /**
     * Reloads both lists once the view exists, then sets the settings button by mode alone. In
     * mode 0 it becomes visible whatever the scroll position, until the next onScroll or mode
     * change passes through updateSettingsButton.
     */
    public void refreshAlerts() {
        if (alertsList != null) {
            loadAlerts();
        }

        if (alertsToolbar.mode == 1) {
            DebugLog.logInfo("AlertsFragment", "Take out the alerts setting");
            settingsButton.setVisibility(View.GONE);
        } else {
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inflates the layout, caches the session values from the host and wires every view. The order
     * of the steps below matters because several listeners read fields that are assigned further
     * down.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alerts_tab, container, false);
        // The cast requires the host returned by getActivity() to be a SelvebexMainActivity, or a
        // ClassCastException is thrown.
        activity = (SelvebexMainActivity) getActivity();
        // The token and user id are read once here, so this fragment sees a later change to them
        // only when its view is created again.
        authToken = activity.getAuthToken();
        userId = activity.getSessionUserId();

        typeface = UiUtils.getLightTypeface(activity.getApplicationContext());

        unlockView = (UnlockedInviteView) rootView.findViewById(R.id.unlock_view);

        viewPager = (AlertsTabViewPager) rootView.findViewById(R.id.alertstab_view_pager);

        alertsList = (ListView) rootView.findViewById(R.id.alerts_list);
        testList = (ListView) rootView.findViewById(R.id.test_list);

        alertsList.setDividerHeight(0);
        testList.setDividerHeight(0);

        // The vector's order fixes the pager pages: page 0 is alertsList and page 1 is testList.
        Vector<View> switchViews = new Vector<View>();
        switchViews.add(alertsList);
        switchViews.add(testList);

        AlertsPagerAdapter pagerAdapter = new AlertsPagerAdapter(activity, switchViews);

        viewPager.setAdapter(pagerAdapter);

        alertsToolbar = (AlertsTabToolbar) rootView.findViewById(R.id.alerts_toolbar);
        // This listener reads emptyAlertText and settingsButton, which are assigned further down,
        // and the adapters of both lists, which are set below before any data arrives. Mode
        // changes must therefore come only after onCreateView has finished.
        alertsToolbar.setModeChanger(new AlertsTabToolbar.OnModeChangeListener() {
            @Override
            public void onModeChanged(int mode) {
                // On each mode change the empty text is recomputed from the adapter of the list
                // now shown. In mode 0 the settings button follows that list's scroll position,
                // and in mode 1 it is hidden. Any other mode value changes nothing.
                if(mode == 0) {
                    if(alertsList.getAdapter().getCount() == 0) {
                        emptyAlertText.setVisibility(View.VISIBLE);
                    } else {
                        emptyAlertText.setVisibility(View.GONE);
                    }

                    updateSettingsButton(alertsList.getFirstVisiblePosition());
                }

                else if(mode == 1) {
                    if(testList.getAdapter().getCount() == 0) {
                        emptyAlertText.setVisibility(View.VISIBLE);
                    } else {
                        emptyAlertText.setVisibility(View.GONE);
                    }

                    settingsButton.setVisibility(View.GONE);
                }
            }
        });

        emptyAlertText = rootView.findViewById(R.id.empty_alert_text);
        ((TextView)emptyAlertText).setTypeface(typeface);
        emptyAlertText.setVisibility(View.GONE);

        settingsButton = (FloatingActionButton) rootView.findViewById(R.id.alert_settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logInfo("AlertsFragment", "showing alert settings fragment");
                FragmentManagerHelper.showAlertSettings(activity);
            }
        });

        // These empty adapters make getAdapter() non-null before any data arrives. onResume() calls
        // getCount() on it.
        alertsList.setAdapter(new AlertsAdapter(activity));
        testList.setAdapter(new AlertsAdapter(activity));

        // setupSwipeRefresh has to come first, since both list setups hand swipeRefresh to their
        // dismiss listeners.
        setupSwipeRefresh(rootView);
        setupAlertsList();
        setupTestList();

        return rootView;
    }

    /**
     * Attaches three listeners to alertsList: a swipe-to-dismiss touch listener, a scroll listener
     * that toggles swiping and drives the settings button, and a click handler that routes each
     * alert type. Removals and reinsertions act on activity.alertsAdapter, not on the list's own
     * adapter.
     */
    public void setupAlertsList() {
        final SwipeDismissTouchListener dismissListener = new SwipeDismissTouchListener(
                alertsList,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Every row can be swiped away.
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                        if(reverseSortedPositions.length == 0)
                            return;

                        AlertDialog.Builder alertBuilder = UiUtils.createDialogBuilder(activity);

                        final int[] selectedPositions = new int[reverseSortedPositions.length];
                        System.arraycopy(reverseSortedPositions, 0, selectedPositions, 0, reverseSortedPositions.length);

                        // Alerts are pushed in the same order as selectedPositions, so index i of
                        // both refers to the same row. The Cancel handler relies on that pairing.
                        final Stack<Alert> selectedAlerts = new Stack<Alert>();
                        for (int position : selectedPositions) {
                            Alert alert = (Alert) listView.getItemAtPosition(position);

                            selectedAlerts.add(alert);

                            // Positions arrive in descending order, so removing the highest first
                            // keeps each lower position valid. For [5, 2], row 5 goes first, and
                            // row 2 is still at index 2. The rows vanish before the dialog
                            // appears.
                            if (alert != null)
                                activity.alertsAdapter.removeItem(position);
                        }

                        // Because the dialog is not cancelable, it can close only through Hide or
                        // Cancel, and each removed row is then either sent to the server or
                        // reinserted.
                        alertBuilder.setMessage("Would you like to hide this alert?")
                                .setCancelable(false)
                                .setPositiveButton("Hide", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        for (Alert selectedAlert : selectedAlerts) {
                                            if (selectedAlert != null) {
                                                // getNotifId must return text that parses as an int,
                                                // or Integer.parseInt throws NumberFormatException
                                                // inside this click handler.
                                                int alertId = Integer.parseInt(selectedAlert.getNotifId());
                                                SelvebexServerCalls.hideAlert(authToken, userId, alertId, new JsonCallback() {
                                                    @Override
                                                    public void onResponse(JSONObject json, int code, String... errorMessage) {
                                                        // Whatever the response code, the callback only
                                                        // checks whether the adapter has become empty and
                                                        // shows the empty text if so.
                                                        if(activity.alertsAdapter.getCount() == 0) {
                                                            emptyAlertText.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        // The toast's wording follows the number of swiped
                                        // positions, which also counts positions whose alert was
                                        // null.
                                        if (selectedPositions.length == 1)
                                            Toast.makeText(activity, "Alert Hidden", Toast.LENGTH_SHORT).show();
                                        else
                                            Toast.makeText(activity, "Alerts Hidden", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Reinsertion runs from the last index, which holds the
                                        // lowest position, upward, so each insert lands in its old
                                        // slot. For positions [5, 2], row 2 is inserted first, and
                                        // then index 5 again points to the original slot after it.
                                        for (int positionIndex = selectedPositions.length - 1; positionIndex >= 0; positionIndex--) {
                                            int position = selectedPositions[positionIndex];
                                            Alert alert = selectedAlerts.get(positionIndex);

                                            // Skips an alert that is already in the adapter, for
                                            // example when a reload rebuilt activity.alertsAdapter
                                            // while the dialog was open.
                                            if (!activity.alertsAdapter.containsAlert(alert)) {
                                                activity.alertsAdapter.insert(alert, position);
                                            }
                                        }

                                        dialog.cancel();
                                    }
                                });

                        UiUtils.showStyledDialog(alertBuilder);
                    }
                }, false);

        dismissListener.setRefreshLayout(swipeRefresh);
        alertsList.setOnTouchListener(dismissListener);
        alertsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Swipe-to-dismiss is off while a finger is scrolling the list and back on in the
                // idle and fling states.
                dismissListener.setSwipeEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only this list's scroll drives the settings button, since testList's onScroll is
                // empty.
                updateSettingsButton(firstVisibleItem);
            }
        });

        alertsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Alert alert = (Alert) parent.getItemAtPosition(position);

                // A position that yields no alert is ignored.
                if (alert == null)
                    return;

                // Routes by the alert's integer type. A type with no case here, such as 17, does
                // nothing when tapped.
                switch (alert.getAlertType()) {
                    case 0:
                    case 1:
                    case 2:
                        // A non-mutual alert of type 0–2 clears the connect view through
                        // resetConnectTab, passes in the alert's batch list and pushes the current
                        // tab onto activity.tabHistory before switching to tab 0. A mutual one
                        // opens messaging instead.
                        if(!alert.isMutual()) {
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                UiUtils.showToast("No Internet Connection.", activity);
                                // This break leaves the whole switch, so nothing else runs when
                                // offline.
                                break;
                            }

                            activity.tabsViewPager.resetConnectTab();
                            activity.tabsViewPager.updateConnectIds(alert.getBatchList(), true);
                            activity.tabHistory.add(activity.tabsViewPager.getCurrentItem());
                            activity.tabsViewPager.setCurrentItem(0);
                        } else {
                            if(!NetworkUtils.isNetworkAvailable(activity)) {
                                UiUtils.showToast("No Internet Connection.", activity);
                                break;
                            }

                            FragmentManagerHelper.hideAll(activity);

                            // Messaging opens only when findContact finds the sender. Otherwise
                            // the sender's tab is opened through openTabWithUser with no user
                            // object.
                            if(activity.tabsViewPager.findContact(activity, alert.getFromId()) != null) {
                                activity.tabsViewPager.showMessagingForAlert(activity, alert);
                            } else {
                                DebugLog.logInfo("AlertsFragment", "can't message: " + alert.getMessage());
                                activity.openTabWithUser(alert.getFromId(), null, false);
                            }
                        }
                        break;
                    // Types 3 and 6 both open the signed-in user's own tab, but only type 3 checks
                    // the connection first.
                    case 3: {
                        if(!NetworkUtils.isNetworkAvailable(activity)) {
                            UiUtils.showToast("No Internet Connection.", activity);
                            break;
                        }

                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithUser(activity.userId, activity.user, true);
                        break;
                    } case 4: {
                        // Types 4 and 5 call openTabWithKey, with the sender id and false or with
                        // the tagged user's id and true, and check no connection.
                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithKey(alert.getFromId(), false);
                        break;
                    } case 5: {
                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithKey(alert.getTaggedUserId(), true);
                        break;
                    } case 6: {
                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithUser(activity.userId, activity.user, true);
                        break;
                    } case 7: {
                        UiUtils.showToast("The ChatRooms beta test is over, sorry.", activity);
                        break;
                    } case 8: case 9: {
                        // Builds a ChatRoomMessage from the alert's sender and content fields,
                        // leaving the remaining constructor slots null or false, and shows it with
                        // the alert's room icon and name.
                        ChatRoomMessage message = new ChatRoomMessage(null, alert.getSenderId(), alert.getSenderAvatarName(),
                                alert.getSenderAvatarUrl(), null, alert.getMessageContent(), alert.getIconName(),
                                alert.getMessageUpvotes(), false, false, null, null);

                        FragmentManagerHelper.hideAll(activity);

                        FragmentManagerHelper.showChatRoomMessage(activity, message, alert.getRoomIconUrl(), alert.getRoomName());
                        break;
                    } case 10: {
                        UiUtils.showToast("The ChatRooms beta test is over, sorry.", activity);
                        break;
                    } case 11: {
                        // Unlike types 0–2, the connect ids are not reset first, false is passed
                        // instead of true, and no connection check is made.
                        activity.tabsViewPager.updateConnectIds(alert.getBatchList(), false);
                        activity.tabHistory.add(activity.tabsViewPager.getCurrentItem());
                        activity.tabsViewPager.setCurrentItem(0);
                        break;
                    } case 12: {
                        // When the activity's flag is already set, only a toast appears. Otherwise
                        // the activity's invite card is made visible.
                        if(activity.bonusThresholdReached) {
                            UiUtils.showToast("You've unlocked 5 person batches for a week!", activity);
                            break;
                        }

                        activity.inviteCard.setVisibility(View.VISIBLE);

                        break;
                    }
                    case 13: {
                        // Switches to tab 0 without pushing the current tab onto tabHistory, then
                        // opens the sender's profile.
                        activity.tabsViewPager.setCurrentItem(0);
                        activity.openProfileTab(alert.getFromId(), null, false);
                        break;
                    }
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20: {
                        // As with the other switches to tab 0, the tab being left is pushed onto
                        // activity.tabHistory before moving to tab 3.
                        activity.tabHistory.add(activity.tabsViewPager.getCurrentItem());
                        activity.tabsViewPager.setCurrentItem(3);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Wires testList the same way setupAlertsList wires alertsList, but all edits go to
     * activity.mutualAlertsAdapter. Its scroll listener leaves the settings button alone, and its
     * click routing differs for several alert types.
     */
    public void setupTestList() {
        final SwipeDismissTouchListener dismissListener = new SwipeDismissTouchListener(
                testList,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                        if(reverseSortedPositions.length == 0)
                            return;

                        AlertDialog.Builder alertBuilder = UiUtils.createDialogBuilder(activity);

                        final int[] selectedPositions = new int[reverseSortedPositions.length];
                        System.arraycopy(reverseSortedPositions, 0, selectedPositions, 0, reverseSortedPositions.length);

                        final Stack<Alert> selectedAlerts = new Stack<Alert>();
                        for (int position : selectedPositions) {
                            Alert alert = (Alert) listView.getItemAtPosition(position);

                            selectedAlerts.add(alert);

                            // Highest positions are removed first, as in setupAlertsList, which
                            // keeps the lower ones valid.
                            if (alert != null)
                                activity.mutualAlertsAdapter.removeItem(position);
                        }

                        alertBuilder.setMessage("Would you like to hide this alert?")
                                .setCancelable(false)
                                .setPositiveButton("Hide", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        for (Alert selectedAlert : selectedAlerts) {
                                            if (selectedAlert != null) {
                                                int alertId = Integer.parseInt(selectedAlert.getNotifId());
                                                SelvebexServerCalls.hideAlert(authToken, userId, alertId, new JsonCallback() {
                                                    @Override
                                                    public void onResponse(JSONObject json, int code, String... errorMessage) {
                                                        if(activity.mutualAlertsAdapter.getCount() == 0) {
                                                            emptyAlertText.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        if (selectedPositions.length == 1)
                                            Toast.makeText(activity, "Alert Hidden", Toast.LENGTH_SHORT).show();
                                        else
                                            Toast.makeText(activity, "Alerts Hidden", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    // Reinserts from the lowest position upward, as in
                                    // setupAlertsList. The dialog closes through the button click
                                    // itself, as AlertDialog buttons do.
                                    public void onClick(DialogInterface dialog, int id) {
                                        for (int positionIndex = selectedPositions.length - 1; positionIndex >= 0; positionIndex--) {
                                            int position = selectedPositions[positionIndex];
                                            Alert alert = selectedAlerts.get(positionIndex);

                                            if (!activity.mutualAlertsAdapter.containsAlert(alert)) {
                                                activity.mutualAlertsAdapter.insert(alert, position);
                                            }
                                        }
                                    }
                                });

                        UiUtils.showStyledDialog(alertBuilder);
                    }
                }, false);

        dismissListener.setRefreshLayout(swipeRefresh);
        testList.setOnTouchListener(dismissListener);
        testList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                dismissListener.setSwipeEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Alert alert = (Alert) parent.getItemAtPosition(position);

                if(alert == null)
                    return;

                // The dispatch matches alertsList except in four places. An unknown mutual sender
                // opens openProfileTab, types 8–9 pass no sender id, type 17 opens a chat room,
                // and types 13–16 and 18–20 do nothing here.
                switch(alert.getAlertType()) {
                    case 0:
                    case 1:
                    case 2:
                        if(!alert.isMutual()) {
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                UiUtils.showToast("No Internet Connection.", activity);
                                break;
                            }

                            activity.tabsViewPager.resetConnectTab();
                            activity.tabsViewPager.updateConnectIds(alert.getBatchList(), true);
                            activity.tabHistory.add(activity.tabsViewPager.getCurrentItem());
                            activity.tabsViewPager.setCurrentItem(0);
                        } else {
                            if(!NetworkUtils.isNetworkAvailable(activity)) {
                                UiUtils.showToast("No Internet Connection.", activity);
                                break;
                            }

                            FragmentManagerHelper.hideAll(activity);

                            if(activity.tabsViewPager.findContact(activity, alert.getFromId()) != null) {
                                activity.tabsViewPager.showMessagingForAlert(activity, alert);
                            } else {
                                DebugLog.logInfo("AlertsFragment", "can't message: " + alert.getMessage());
                                // Here an unknown sender opens openProfileTab rather than
                                // openTabWithUser.
                                activity.openProfileTab(alert.getFromId(), null, false);
                            }
                        }
                        break;
                    case 3: {
                        if(!NetworkUtils.isNetworkAvailable(activity)) {
                            UiUtils.showToast("No Internet Connection.", activity);
                            break;
                        }

                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithUser(activity.userId, activity.user, true);
                        break;
                    } case 4: {
                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithKey(alert.getFromId(), false);
                        break;
                    } case 5: {
                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithKey(alert.getTaggedUserId(), true);
                        break;
                    } case 6: {
                        FragmentManagerHelper.hideAll(activity);

                        activity.openTabWithUser(activity.userId, activity.user, true);
                        break;
                    } case 7: {
                        UiUtils.showToast("The ChatRooms beta test is over, sorry.", activity);
                        break;
                    } case 8: case 9: {
                        // Same message as in alertsList, except that the sender id slot is null.
                        ChatRoomMessage message = new ChatRoomMessage(null, null, alert.getSenderAvatarName(),
                                alert.getSenderAvatarUrl(), null, alert.getMessageContent(), alert.getIconName(),
                                alert.getMessageUpvotes(), false, false, null, null);

                        FragmentManagerHelper.hideAll(activity);

                        FragmentManagerHelper.showChatRoomMessage(activity, message, alert.getRoomIconUrl(), alert.getRoomName());
                        break;
                    } case 10: {
                        UiUtils.showToast("The ChatRooms beta test is over, sorry.", activity);
                        break;
                    } case 11: {
                        activity.tabsViewPager.updateConnectIds(alert.getBatchList(), false);
                        activity.tabHistory.add(activity.tabsViewPager.getCurrentItem());
                        activity.tabsViewPager.setCurrentItem(0);
                        break;
                    } case 12: {
                        if(activity.bonusThresholdReached) {
                            UiUtils.showToast("You've unlocked 5 person batches for a week!", activity);
                            break;
                        }

                        activity.inviteCard.setVisibility(View.VISIBLE);

                        break;
                    } case 17: {
                        // Switches to tab 3, then opens every room in activity.chitChats whose id
                        // equals the alert's room id, provided the meet tab exists. With no match,
                        // only the tab switch happens.
                        activity.tabHistory.add(activity.tabsViewPager.getCurrentItem());
                        activity.tabsViewPager.setCurrentItem(3);

                        String chatId = alert.getRoomId();
                        for(GroupChatRoom chatRoom : activity.chitChats) {
                            if(chatRoom.getRoomId().equals(chatId)) {
                                // The cast requires getMeetTab to return a ChatroomsTab or null.
                                ChatroomsTab meetTab = (ChatroomsTab) activity.tabsViewPager.getMeetTab();

                                if(meetTab != null) {
                                    FragmentManagerHelper.showChatroom(activity, chatRoom, meetTab);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Runs after onCreateView, so every view field is already set. It hides the splash, then
     * decides whether to fetch.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.hideSplash();

        // Adapters kept on the activity from an earlier load are reattached only when both exist.
        // If either is missing, both lists are fetched again.
        if(activity.alertsAdapter != null && activity.mutualAlertsAdapter != null) {
            alertsList.setAdapter(activity.alertsAdapter);
            testList.setAdapter(activity.mutualAlertsAdapter);
        } else {
            loadAlerts();
        }
    }

    /**
     * Runs after onActivityCreated. After a fresh load the placeholder adapter is normally still
     * empty here, so the count check keeps a second pair of requests from starting, while a
     * reattached non-empty adapter triggers a refresh. Only alertsList's count is checked.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(alertsList != null && alertsList.getAdapter().getCount() > 0)
            refreshAlerts();
    }

    /**
     * Array adapter over Alert objects whose rows are built in getView from alert_layout. The
     * context passed in must be a SelvebexMainActivity, because getView casts it to load icons.
     */
    public class AlertsAdapter extends ArrayAdapter<Alert> {
        private Context context;

        public AlertsAdapter(Context ctx) {
            // The layout and text-view ids also reach ArrayAdapter, but getView below inflates and
            // binds each row itself.
            super(ctx, R.layout.alert_layout, R.id.alert_text);
            context = ctx;
        }

        /**
         * Looks up the alert at position and hands it to ArrayAdapter.remove, which drops the
         * first equal element. That is this alert unless an equal one sits earlier.
         */
        public void removeItem(int position) {
            Alert alert = getItem(position);
            super.remove(alert);
        }

        /**
         * Linear scan using Alert.equals, so its cost grows with the list. The argument must be
         * non-null, since equals is called on it.
         */
        public boolean containsAlert(Alert alert) {
            int cnt = getCount();

            for(int i = 0; i < cnt; i++) {
                if(alert.equals(getItem(i)))
                    return true;
            }

            return false;
        }

        /**
         * Uses the view-holder pattern. A new row inflates the layout and caches its child views
         * in an AlertViewHolder stored as the row's tag, and a recycled row reads them back.
         * Per-alert values are set again on every call, because a recycled row still shows the
         * previous alert.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            getItemViewType(position);
            final AlertViewHolder holder;
            SelvebexMainActivity mainActivity = (SelvebexMainActivity) AlertsFragment.this.getActivity();

            if (convertView == null) {
                holder = new AlertViewHolder();

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.alert_layout, parent, false);

                holder.icon = (ImageView) convertView.findViewById(R.id.alert_icon);
                // The Glide target is created once per row and reused for every icon load into
                // that row.
                holder.iconTarget = new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.icon);

                holder.text = (TextView) convertView.findViewById(R.id.alert_text);
                holder.timeElapsed = (TextView) convertView.findViewById(R.id.alert_time_elapsed);

                holder.genderTag = (TextView) convertView.findViewById(R.id.alert_gender_tag);

                holder.tagLayout = (TagLayout) convertView.findViewById(R.id.tag_layout);
                // Tags in alert rows do not react to touch.
                holder.tagLayout.touchEnabled = false;

                holder.text.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));
                holder.timeElapsed.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));
                holder.genderTag.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));

                convertView.setTag(holder);
            } else
                holder = (AlertViewHolder) convertView.getTag();

            final Alert alert = getItem(position);

            // load the alert icon
            UiUtils.loadIcon((SelvebexMainActivity)context, holder.iconTarget, alert.getIconName(), null);

            holder.text.setText(alert.getMessage());

            // The tag is hidden both for null and for the literal text "null", which a JSON null
            // can turn into when read as a string.
            if(alert.getBatchTag() == null || alert.getBatchTag().equals("null")) {
                holder.tagLayout.setVisibility(View.GONE);
                holder.genderTag.setVisibility(View.GONE);
            } else {
                String gender = alert.getGender();
                DebugLog.logInfo("AlertsFragment", "Hint gender " + alert.getGender());

                // A gender other than these three leaves the label's text as it was, while the
                // label is still made visible.
                if (gender.equals("Male"))
                    holder.genderTag.setText("His Tag:");
                else if (gender.equals("Female"))
                    holder.genderTag.setText("Her Tag:");
                else if (gender.equals("Custom"))
                    holder.genderTag.setText("Their Tag:");

                holder.genderTag.setVisibility(View.VISIBLE);
                holder.tagLayout.setVisibility(View.VISIBLE);
                // Clearing first matters for a recycled row, whose tag layout still holds the
                // previous alert's tag.
                holder.tagLayout.removeAllTags();
                holder.tagLayout.addTag(alert.getBatchTag());
            }

            // Unread alerts are shown bold. Both branches set the style because rows are recycled.
            if (!alert.isRead())
                holder.text.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()), Typeface.BOLD);
            else
                holder.text.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()), Typeface.NORMAL);

            holder.timeElapsed.setText(alert.getTimeSince());

            if (alert.getAlertType() != 0 && alert.getAlertType() != 1 && alert.getAlertType() == 2) {

            }

            return convertView;
        }

        /**
         * Child views of one row, cached on the row's tag so findViewById runs only when the row
         * is first inflated.
         */
        private class AlertViewHolder {
            ImageView icon;
            com.bumptech.glide.request.target.BitmapImageViewTarget iconTarget;

            TextView text;
            TextView genderTag;
            TagLayout tagLayout;
            TextView timeElapsed;
        }

    }

    /**
     * Pager adapter over a fixed list of existing views. Pages are never created, only attached
     * and detached, so each list keeps its listeners and adapter across page changes.
     */
    public class AlertsPagerAdapter extends PagerAdapter {
        private Context context;
        private Vector<View> views;

        public AlertsPagerAdapter(Context ctx, Vector<View> screenViews) {
            context = ctx;
            views = screenViews;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key is the view itself, since instantiateItem returns the view it adds.
            return arg0.equals(arg1);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the stored view to the pager and returns it as its own key. ViewGroup.addView
         * throws if the view still has a parent, so destroyItem removes it before it can be added
         * again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    }
}
