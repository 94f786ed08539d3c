/*
 * Builds the chat room settings panel from a layout and wires its controls. Two tabs switch
 * between the notification switches and the rules view. Close and done hide the panel, and leave
 * asks the server to remove the user from the room. The five notification switches share one
 * listener, so toggling any of them sends all five current values through saveSettings. Both
 * server calls take the room id from the open chat room fragment held in FragmentManagerHelper and
 * the token and user id from the hosting activity. In both, status 401 logs the user out and 204
 * counts as success.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.selvebex.selvebex.ChatRoomConversationFragment;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;

import org.json.JSONObject;

public class ChatRoomsSettings extends LinearLayout {
    private Button leaveChatButton, doneButton, notificationTab, rulesTab;
    private View notificationList, settingsDivider;
    private SwitchCompat friendRequestsSwitch, mentionsSwitch, mutualSwitch, newMessagesSwitch, messageLikesSwitch;
    private ImageView closeButton;

    /**
     * Only the two-argument constructor exists, so this view is created from XML. The layout must
     * be inflated before bindViews, or its findViewById calls find nothing and return null.
     */
    public ChatRoomsSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        DebugLog.logInfo("ChatRoomsSettings", "two args");

        initLayout(context);
        bindViews();
    }

    private void bindViews() {
        // Every lookup assumes its id exists in the inflated layout; a missing id gives null, and
        // the listener calls below would then throw.
        notificationTab = (Button) findViewById(R.id.notification_tab);
        rulesTab = (Button) findViewById(R.id.rules_tab);
        leaveChatButton = (Button) findViewById(R.id.leave_chat);
        doneButton = (Button) findViewById(R.id.chatroom_settings_done);

        notificationList = findViewById(R.id.notification_list);
        settingsDivider = findViewById(R.id.settings_divider);

        // Selecting the notification tab underlines and colours it and greys the rules tab. It
        // then shows the leave and done buttons together with the switch list and its divider.
        notificationTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationTab.setTextColor(getResources().getColor(R.color.friendsyblue));
                notificationTab.setBackgroundResource(R.drawable.blue_border_bottom);
                rulesTab.setTextColor(Color.parseColor("#a8a8a8"));
                rulesTab.setBackgroundResource(0);

                leaveChatButton.setVisibility(VISIBLE);
                doneButton.setVisibility(VISIBLE);
                notificationList.setVisibility(VISIBLE);
                settingsDivider.setVisibility(VISIBLE);
            }
        });

        // Mirrors the notification tab. Leave and done become INVISIBLE and keep their space in
        // the layout, while the list and divider become GONE and collapse.
        rulesTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rulesTab.setTextColor(getResources().getColor(R.color.friendsyblue));
                rulesTab.setBackgroundResource(R.drawable.blue_border_bottom);
                notificationTab.setTextColor(Color.parseColor("#a8a8a8"));
                notificationTab.setBackgroundResource(0);

                leaveChatButton.setVisibility(INVISIBLE);
                doneButton.setVisibility(INVISIBLE);
                notificationList.setVisibility(GONE);
                settingsDivider.setVisibility(GONE);
            }
        });

        closeButton = (ImageView) findViewById(R.id.close_settings);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding changes only visibility, so the switches keep their states and reopening
                // shows the last values.
                setVisibility(GONE);
            }
        });

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide settings popup
                setVisibility(GONE);
            }
        });
        leaveChatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // leave the chat room
                leaveChat();
            }
        });

        // One listener serves all five switches and ignores which one changed, because the server
        // call always carries the full set. It also fires when a switch's state is changed from
        // code, which would send a save as well.
        final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveSettings();
            }
        };

        friendRequestsSwitch = (SwitchCompat) findViewById(R.id.friend_requests_switch);
        mentionsSwitch = (SwitchCompat) findViewById(R.id.mentions_switch);
        mutualSwitch = (SwitchCompat) findViewById(R.id.mutual_switch);
        newMessagesSwitch = (SwitchCompat) findViewById(R.id.new_messages_switch);
        messageLikesSwitch = (SwitchCompat) findViewById(R.id.message_likes_switch);

        friendRequestsSwitch.setOnCheckedChangeListener(checkedListener);
        mentionsSwitch.setOnCheckedChangeListener(checkedListener);
        mutualSwitch.setOnCheckedChangeListener(checkedListener);
        newMessagesSwitch.setOnCheckedChangeListener(checkedListener);
        messageLikesSwitch.setOnCheckedChangeListener(checkedListener);
    }

    private void initLayout(Context context) {
        // Inflates with this view as parent, so the layout's children are added directly under
        // this LinearLayout.
        inflate(context, R.layout.chatroom_settings, this);

        // Sets the light typeface on the whole inflated view tree.
        UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(getContext().getApplicationContext()));
    }

    /**
     * The context is cast to SelvebexMainActivity, so this view must be hosted by that activity.
     * When there is no network, only a toast is shown and nothing is sent.
     */
    private void saveSettings() {
        final SelvebexMainActivity activity = (SelvebexMainActivity) getContext();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        // get room id
        String roomId = null;
        // The room id stays null when no chat room fragment is open, and it is passed on as null.
        // The cast assumes the stored fragment is a ChatRoomConversationFragment.
        if (FragmentManagerHelper.chatroomFragment != null) {
            roomId = ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment).getRoomId();
        }

        // disable switches
        friendRequestsSwitch.setEnabled(false);
        mentionsSwitch.setEnabled(false);
        mutualSwitch.setEnabled(false);
        newMessagesSwitch.setEnabled(false);
        messageLikesSwitch.setEnabled(false);

        // get settings
        boolean bFriendRequests = friendRequestsSwitch.isChecked();
        boolean bMentions = mentionsSwitch.isChecked();
        boolean bMutualFriends = mutualSwitch.isChecked();
        boolean bNewMessages = newMessagesSwitch.isChecked();
        boolean bMessageLikes = messageLikesSwitch.isChecked();
        // The values are read after the switches are locked, so the request carries exactly the
        // states on screen while it is pending. The callback reports the outcome and then unlocks
        // all five switches whatever the status.
        SelvebexServerCalls.setChatRoomNotificationPreferences(activity.authToken, activity.userId, roomId, bFriendRequests, bMentions,
                                                        bMutualFriends, bNewMessages, bMessageLikes, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject json, int statusCode, String... arg0) {
                        // A 401 means the session token was rejected, so the user is logged out. A
                        // 204 is success with no body. Any other status shows the server's
                        // "message" field, or a generic toast when json is null or lacks that
                        // field.
                        if (statusCode == 401) {
                            Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                            activity.logout();
                        } else if (statusCode == 204) {
                            UiUtils.showToast("Preferences saved!", activity);
                        } else {
                            try {
                                UiUtils.showToast(json.getString("message"), activity);
                            } catch (Exception e) {
                                UiUtils.showToast("An error occurred, please try again.", activity);
                            }
                        }

                        // re-enable switches
                        friendRequestsSwitch.setEnabled(true);
                        // Re-enabling runs after every branch, including the 401 logout.
                        mentionsSwitch.setEnabled(true);
                        mutualSwitch.setEnabled(true);
                        newMessagesSwitch.setEnabled(true);
                        messageLikesSwitch.setEnabled(true);
                    }
                }
        );
    }

    /**
     * Follows the same steps as saveSettings: the network check, the room id lookup and the 401
     * handling. On a 204, however, it closes the chat room screen through
     * FragmentManagerHelper.hideChatroom instead of showing a toast. No controls are disabled
     * while this request is pending.
     */
    private void leaveChat() {
        final SelvebexMainActivity activity = (SelvebexMainActivity) getContext();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        // get room id
        String roomId = null;
        if (FragmentManagerHelper.chatroomFragment != null) {
            roomId = ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment).getRoomId();
        }

        // This panel's own visibility is not changed here; on success only the chat room screen is
        // closed.
        SelvebexServerCalls.leaveChatRoom(activity.authToken, activity.userId, roomId, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int statusCode, String... arg0) {

                if (statusCode == 401) {
                    Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT)
                            .show();
                    activity.logout();
                } else if (statusCode == 204) {
                    FragmentManagerHelper.hideChatroom(activity);
                } else {
                    try {
                        UiUtils.showToast(json.getString("message"), activity);
                    } catch (Exception e) {
                        UiUtils.showToast("An error occurred, please try again.", activity);
                    }
                }
            }
        });
    }
}
