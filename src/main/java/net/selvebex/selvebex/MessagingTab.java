/*
 * A tab fragment that lists conversation partners from the activity's matchedItems under a banner
 * header and shows an empty-state layout when there are none. The list is reloaded through
 * DataPopulator whenever the tab resumes, when the user swipes down, and from refreshIfStale once
 * the last refresh is at least a minute old or a refresh is forced. Incoming messages and typing
 * updates are passed to the open private conversation, which is held in the static
 * FragmentManagerHelper.privateMessagingFragment. The refresh callback uses the views from
 * onCreateView and the adapter from onActivityCreated, so both must have run first. Rows are bound
 * with a view holder; the mystery match row gets a live countdown and a mute toggle that calls the
 * server.
 */
package net.selvebex.selvebex;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DataPopulator;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.PrivateMessage;
import net.selvebex.selvebex.framework.UserFriendsiesPreview;
import net.selvebex.selvebex.ui.ChitChatBanner;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class MessagingTab extends Fragment {
    /**
     * 60 * 1000 = 60,000 ms, so a refresh is stale after one minute.
     */
    private final long refreshIntervalMs = 60 * 1000;
    private PartnerAdapter partnerAdapter;
    private ListView connectionsList;
    private View noMutualsLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Starting at 0 makes the first refreshIfStale call refresh, because the current time minus 0
     * is far more than the interval.
     */
    private long lastRefreshTime = 0;
    private ChitChatBanner banner;

    /**
     * On success, the adapter's rows are replaced with activity.matchedItems, and the empty-state
     * layout and banner divider are switched to match. If matchedItems is null, the list is left
     * as it was. On both success and failure the swipe spinner is stopped.
     */
    private void refreshThreadList() {
        final SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
        DataPopulator.populateData(activity, new DataPopulator.DataCallback() {
            @Override
            public void onSuccess() {
                swipeRefresh.setRefreshing(false);
                if (activity.matchedItems != null) {
                    // Clearing first makes the new list replace the old rows instead of being
                    // appended to them.
                    partnerAdapter.clear();
                    partnerAdapter.addAll(activity.matchedItems);
                    partnerAdapter.notifyDataSetChanged();

                    // An empty list shows the empty-state layout and hides the banner's divider
                    // line; a non-empty list does the reverse.
                    if (activity.matchedItems.size() == 0) {
                        noMutualsLayout.setVisibility(View.VISIBLE);
                        banner.findViewById(R.id.divider_line).setVisibility(View.GONE);
                    } else {
                        noMutualsLayout.setVisibility(View.GONE);
                        banner.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure() {
                DebugLog.logInfo("MessagingTab", "Refresh Thread List Helper failed");
                UiUtils.showToast("There was an unexpected problem refreshing your message", activity);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * A conversation counts as active exactly while the static fragment reference is non-null.
     */
    public boolean hasActiveConversation() {
        return (FragmentManagerHelper.privateMessagingFragment != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view  = (ViewGroup) inflater.inflate(R.layout.messaging_tab, container, false);
        connectionsList = (ListView) view.findViewById(R.id.connections_list);
        banner = new ChitChatBanner(getActivity());
        // The banner is added as a list header, so it scrolls with the rows and takes list
        // position 0.
        connectionsList.addHeaderView(banner);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshThreadList();
            }
        });

        // Colors that the refresh spinner cycles through.
        swipeRefresh.setColorSchemeResources(R.color.friendsyblue, R.color.white, R.color.friendsyteal, R.color.textgray);

        noMutualsLayout = view.findViewById(R.id.no_mutuals_layout);
        // Applies the light typeface to every text view inside the empty-state layout.
        UiUtils.applyTypefaceRecursively(noMutualsLayout, UiUtils.getLightTypeface(getActivity().getApplicationContext()));
        Button inviteStuff = (Button) view.findViewById(R.id.invite_sms);
        inviteStuff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManagerHelper.showSelectContactsDefault((SelvebexMainActivity) getActivity());
            }
        });
        return view;
    }

    public void refreshBanner() {
        banner.refresh();
    }

    /**
     * Delivers the message only to an open conversation; when none is open, nothing is done with
     * it.
     */
    public void forwardEvent(PrivateMessage message) {
        if (FragmentManagerHelper.privateMessagingFragment != null) {
            ((PrivateMessagingFragment) FragmentManagerHelper.privateMessagingFragment).onMessageReceived(message);
        }
    }

    public void refreshIfStale(boolean forceRefresh) {
        // For example, with the last refresh at time T, a call at T+30 s does nothing, while a
        // call at T+61 s refreshes. The timestamp is set before the request starts, so calls made
        // while it loads do not start another one.
        if (forceRefresh || System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs) {
            lastRefreshTime = System.currentTimeMillis();
            swipeRefresh.setRefreshing(true);
            refreshThreadList();
        }
    }

    /**
     * Only the open conversation whose recipient id equals typingUserID is updated. A true
     * notTyping calls showTypingIndicator and a false one calls hideTypingIndicator.
     */
    public void onConversationUpdate(boolean notTyping, String typingUserID) {
        if (FragmentManagerHelper.privateMessagingFragment != null) {
            if (getActiveConversationName().equals(typingUserID)) {
                if (notTyping) {
                    ((PrivateMessagingFragment) FragmentManagerHelper.privateMessagingFragment).showTypingIndicator();
                } else {
                    ((PrivateMessagingFragment) FragmentManagerHelper.privateMessagingFragment).hideTypingIndicator();
                }
            }
        }
    }

    public String getActiveConversationName() {
        if (FragmentManagerHelper.privateMessagingFragment == null) {
            // A fixed string instead of null, so the equals call in onConversationUpdate has a
            // non-null receiver when no conversation is open.
            return "no other conversation";
        }
        return ((PrivateMessagingFragment) FragmentManagerHelper.privateMessagingFragment).getRecipientId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
        // The adapter is always created, so refreshThreadList has something to fill. The list is
        // attached to it here, and filled now only when matchedItems is already non-null.
        partnerAdapter = new PartnerAdapter(getActivity());
        if (activity.matchedItems != null) {
            partnerAdapter.addAll(activity.matchedItems);
            if (activity.matchedItems.size() == 0) {
                //no mutuals
                noMutualsLayout.setVisibility(View.VISIBLE);
                banner.findViewById(R.id.divider_line).setVisibility(View.GONE);
            } else {
                noMutualsLayout.setVisibility(View.GONE);
                banner.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
            }
        }

        connectionsList.setAdapter(partnerAdapter);
        // A divider height of 0 draws no separator lines between rows.
        connectionsList.setDividerHeight(0);
        connectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
                // The conversation opens only while connected. Otherwise a toast is shown.
                if (NetworkUtils.isNetworkAvailable(activity))
                    FragmentManagerHelper.showPrivateMessaging(activity, (UserFriendsiesPreview) parent.getItemAtPosition(position));
                else
                    UiUtils.showToast("No Internet Connection.", activity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume regardless of the one-minute rule in refreshIfStale, and it neither
        // updates lastRefreshTime nor shows the spinner.
        refreshThreadList();
        DebugLog.logInfo("MessagingTab", "refreshed thread list onResume");
    }

    /**
     * Binds UserFriendsiesPreview items into partner rows, each with an avatar, name, preview,
     * unread marker, three status overlays, and, for the mystery match only, a countdown and a
     * mute button.
     */
    public static class PartnerAdapter extends ArrayAdapter<UserFriendsiesPreview> {
        private LayoutInflater inflater;
        private SelvebexMainActivity activity;

        public PartnerAdapter(Context context) {
            super(context, R.layout.messaging_partner, R.id.small_user_image);
            inflater = LayoutInflater.from(context);
            // The context must be a SelvebexMainActivity, or this cast throws.
            this.activity = (SelvebexMainActivity) context;
        }

        /**
         * Each of the three counts maps 0 to a grey image, 1 to a black one and 2 to a blue one.
         * Any other value loads nothing, and the overlay keeps the image it already had.
         */
        private void bindOverlays(UserFriendsiesPreview item, ViewHolder temp) {
            switch (item.getFriends()) {

                case 0: {
                    UiUtils.loadImageResource(activity, temp.friendsOverlay, R.drawable.friends_grey);
                    break;
                }

                case 1: {
                    UiUtils.loadImageResource(activity, temp.friendsOverlay, R.drawable.friends_black);
                    break;
                }

                case 2: {
                    UiUtils.loadImageResource(activity, temp.friendsOverlay, R.drawable.friends_blue);
                    break;
                }
            }

            switch (item.getHookups()) {
                case 0: {
                    UiUtils.loadImageResource(activity, temp.hookupOverlay, R.drawable.hookup_grey);
                    break;
                }

                case 1: {
                    UiUtils.loadImageResource(activity, temp.hookupOverlay, R.drawable.hookup_black);
                    break;
                }

                case 2: {
                    UiUtils.loadImageResource(activity, temp.hookupOverlay, R.drawable.hookup_blue);
                    break;
                }
            }

            switch (item.getDates()) {
                case 0: {
                    UiUtils.loadImageResource(activity, temp.dateOverlay, R.drawable.date_grey);
                    break;
                }

                case 1: {
                    UiUtils.loadImageResource(activity, temp.dateOverlay, R.drawable.date_black);
                    break;
                }

                case 2: {
                    UiUtils.loadImageResource(activity, temp.dateOverlay, R.drawable.date_blue);
                    break;
                }
            }
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder temp;


            // View lookups, typefaces and the mute listener are set up only when a row is first
            // inflated; recycled rows get their holder back from the view tag.
            if (convertView == null) {
                temp = new ViewHolder();
                convertView = this.inflater
                        .inflate(R.layout.messaging_partner, parent, false);
                temp.avatar = (ImageView) convertView.findViewById(
                        R.id.small_user_image);
                temp.friendsOverlay = (ImageView) convertView.findViewById(R.id.friends_overlay);
                temp.hookupOverlay = (ImageView) convertView.findViewById(R.id.hookup_overlay);
                temp.dateOverlay = (ImageView) convertView.findViewById(R.id.date_overlay);
                temp.timerText = (TextView) convertView.findViewById(R.id.timerCountDown);
                temp.muteButton = (ImageView) convertView.findViewById(R.id.muteButton);
                temp.muteTouchArea = (LinearLayout) convertView.findViewById(R.id.mute_touch_delegate);
                // The mute button stays disabled until getView binds this row to the mystery
                // match.
                temp.muteButton.setEnabled(false);
                // The listener keeps this holder, whose position field is updated on every bind,
                // so a click always acts on the item the row currently shows.
                final ViewHolder muteHolder = temp;
                temp.muteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            DebugLog.logInfo("MessagingTab", "BUTTON PRESSED");
                            // Mute is toggled only when the mystery match is both enabled and
                            // requested; otherwise the click only logs.
                            if (activity.mysteryMatchEnabled && activity.mysteryMatchRequested) {
                                DebugLog.logInfo("MessagingTab", "trying to toggle mute");
                                final int clickedPosition = muteHolder.position;
                                SelvebexServerCalls.muteMysteryMatch(activity.authToken, activity.userId, new JsonCallback() {
                                    @Override
                                    public void onResponse(JSONObject response, int code, String... headers) {
                                        DebugLog.logInfo("MessagingTab", "MUTE" + response);

                                        try {
                                            // A "muted" value of "1" means muted, and any other
                                            // value means unmuted. The result is stored both in
                                            // the activity-wide flag and on the item.
                                            activity.mysteryMatchMuted = response.getString("muted").equals("1");
                                            getItem(clickedPosition).setMuted(activity.mysteryMatchMuted);

                                            if (activity.mysteryMatchMuted) {
                                                UiUtils.showToast("Conversation muted.", activity);
                                                muteHolder.muteButton.setBackgroundResource(R.drawable.ic_notifications_black_24dp);
                                            } else {
                                                UiUtils.showToast("Conversation unmuted.", activity);
                                                muteHolder.muteButton.setBackgroundResource(R.drawable.ic_notifications_off_black_24dp);
                                            }
                                            // Rebinding makes getView set the row's icon again
                                            // from activity.mysteryMatchMuted.
                                            notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            UiUtils.showToast("No Internet Connection.", activity);
                        }
                    }
                });

                // Widens the mute button's touch target through the surrounding layout, passing
                // 100 as the size.
                UiUtils.expandTouchArea(temp.muteTouchArea, temp.muteButton, 100);

                temp.unreadMarker = convertView.findViewById(
                        R.id.messaging_unread_marker);
                temp.nameText = (TextView) convertView.findViewById(R.id.name);
                temp.nameText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()), Typeface.BOLD);
                temp.previewText = (TextView) convertView.findViewById(R.id.preview);
                temp.previewText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));
                // Save temp with
                // convertView
                convertView.setTag(temp);
            } else {
                temp = (ViewHolder) convertView.getTag();
            }

            // Stored on every bind because a recycled holder moves between positions.
            temp.position = position;
            final UserFriendsiesPreview item = getItem(position);
            // Set again on every bind because the listener captures this row's item.
            temp.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logInfo("MessagingTab", "Position: " + position);
                    DebugLog.logInfo("MessagingTab", "Going to user " + item.getUserId());
                    activity.openTabWithUser(item.getUserId(), null, false);
                    activity.tabsViewPager.showMessagingList(activity);
                }
            });

            // The mystery match row is the one whose user id equals mysteryMatchUserId while
            // mystery matching is enabled and not expired. It shows the timer and mute button and
            // hides the three overlays.
            if (activity.mysteryMatchEnabled && activity.mysteryMatchUserId != null && item.getUserId().equals(activity.mysteryMatchUserId) && !activity.mysteryMatchExpired) {
                temp.timerText.setVisibility(View.VISIBLE);
                temp.muteButton.setVisibility(View.VISIBLE);
                temp.muteButton.setEnabled(true);
                temp.muteButton.setFocusable(false);

                if (activity.mysteryMatchMuted) {
                    temp.muteButton.setBackgroundResource(R.drawable.ic_notifications_off_black_24dp);
                } else {
                    temp.muteButton.setBackgroundResource(R.drawable.ic_notifications_black_24dp);
                }

                temp.friendsOverlay.setVisibility(View.GONE);
                temp.hookupOverlay.setVisibility(View.GONE);
                temp.dateOverlay.setVisibility(View.GONE);

                // A recycled holder may still run an older timer; cancelling it stops two timers
                // from writing to the same text view.
                if (temp.countDown != null) {
                    temp.countDown.cancel();
                }

                final ViewHolder timerHolder = temp;
                // activity.startTimeMillis is used as the remaining time and ticks come every 25
                // ms. Each tick writes the remaining time back, so a later rebind restarts from
                // what is left rather than from the full duration.
                temp.countDown = new CountDownTimer(activity.startTimeMillis, 25) {

                    @Override
                    public void onFinish() {
                        // When time runs out, the timer is hidden, the overlays return, and the
                        // pager re-enables messaging.
                        DebugLog.logInfo("MessagingTab", "Mystery match ran out of time");
                        if (timerHolder != null) {
                            timerHolder.timerText.setVisibility(View.GONE);
                            timerHolder.friendsOverlay.setVisibility(View.VISIBLE);
                            timerHolder.hookupOverlay.setVisibility(View.VISIBLE);
                            timerHolder.dateOverlay.setVisibility(View.VISIBLE);
                            activity.tabsViewPager.setMessagingEnabled(true);
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        activity.startTimeMillis = millisUntilFinished;
                        // For example, 3,723,500 ms gives 3723 s, so 1 hour, 2 minutes and 3
                        // seconds, shown as "01:02:03".
                        int seconds = (int) (millisUntilFinished / 1000);
                        int hours = seconds / 3600;
                        int minutes = (seconds % 3600) / 60;
                        seconds = seconds % 60;

                        String countdownString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        timerHolder.timerText.setText(countdownString);
                    }
                }.start();
            } else {
                // Any other row hides the countdown and mute button, disables mute and shows the
                // overlays.
                temp.timerText.setVisibility(View.GONE);
                temp.muteButton.setVisibility(View.GONE);
                temp.muteButton.setEnabled(false);
                temp.friendsOverlay.setVisibility(View.VISIBLE);
                temp.hookupOverlay.setVisibility(View.VISIBLE);
                temp.dateOverlay.setVisibility(View.VISIBLE);
            }

            temp.nameText.setText(item.getFirstName());

            // Unread previews get a bold name and a visible marker. INVISIBLE rather than GONE
            // keeps the marker's space, so read and unread rows line up.
            if (item.isPreviewUnread()) {
                temp.nameText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()), Typeface.BOLD);
                temp.unreadMarker.setVisibility(View.VISIBLE);
            } else {
                temp.nameText.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()), Typeface.NORMAL);
                temp.unreadMarker.setVisibility(View.INVISIBLE);
            }
            // Both null and the literal text "null" are shown as an empty preview.
            if (item.getMessagePreview() != null && !item.getMessagePreview().equals("null")) {
                temp.previewText.setText(item.getMessagePreview());
            } else {
                temp.previewText.setText("");
            }


            UiUtils.loadImageUrlIntoWithView(activity, new CircleImageView.CircleImageTarget(temp.avatar), item.getImageUrl(), null);

            bindOverlays(item, temp);
            // Runs after bindOverlays, so the hookup overlay is hidden even though its image was
            // loaded.
            if (activity.hideHookups) {
                temp.hookupOverlay.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            private CountDownTimer countDown;
            private int position;
            private ImageView avatar;
            private ImageView friendsOverlay, hookupOverlay, dateOverlay;
            private TextView nameText;
            private TextView previewText;
            private TextView timerText;
            private ImageView muteButton;
            private View unreadMarker;
            private LinearLayout muteTouchArea;
        }
    }
}
