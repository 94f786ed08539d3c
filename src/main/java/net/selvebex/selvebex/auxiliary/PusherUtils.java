/*
 * Keeps one app-wide Pusher realtime connection on the application object and routes its events
 * into the main activity's screens. connect builds an authorized client, subscribes a public
 * general channel and per-user private channels, and, when chat rooms are enabled, a chat-rooms
 * inbox plus every channel name gathered earlier by addChatRooms. Each handler checks a connection
 * token, parses the JSON payload on the Pusher thread, and posts view changes to the main thread
 * with runOnUiThread. Static state is shared across calls: the connecting flag blocks overlapping
 * connect calls, and connectionToken silences listeners left on a replaced client. Connection
 * status is saved in session SharedPreferences, and reconnectIfNeeded reads it back;
 * subscribeChatRoom and subscribeMeetChannel attach to whatever client connect last created.
 */
package net.selvebex.selvebex.auxiliary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.selvebex.selvebex.ChatRoomConversationFragment;
import net.selvebex.selvebex.ChatroomsTab;
import net.selvebex.selvebex.ChitChatFragment;
import net.selvebex.selvebex.SelvebexApplication;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.PrivateMessagingFragment;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.api.ApiConfig;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.framework.ChatRoom;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.PrivateMessage;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

/**
 * Utils class to deal with pusher connection. Simplifies operations of connecting, reconnecting and subscribing to channels.
 */
public class PusherUtils {
    /**
     * Read once when the class initializes; every client that connect creates uses this same key.
     */
    private static final String pusherKey = ApiConfig.pusherAppKey();
    /**
     * Channel names of joined chat rooms, null until the first addChatRooms call. connect
     * subscribes each entry at its end when chat rooms are enabled. The field is public, so any
     * class can read or replace it.
     */
    public static List<String> chatRoomChannels;
    /**
     * True from the start of connect until the current client reports its first state change or
     * error. While it is true, further connect calls return at once. It is cleared only by
     * listeners whose captured time matches connectionToken.
     */
    private static boolean connecting = false;
    /**
     * Holds the System.nanoTime() value of the most recent connect call, or -1 before any call.
     * Every listener compares its captured value with this field. For example, if connect runs at
     * 100 and again at 250, listeners from the first call see 250 != 100 and drop their events.
     */
    private static long connectionToken = -1;

    /**
     * The cast throws ClassCastException unless the application object is a SelvebexApplication.
     */
    private static SelvebexApplication getSelvebexApplication(Context context) {
        // The client is kept on the application object rather than on an activity, so every method
        // here reaches the same instance through this lookup.
        return (SelvebexApplication) context.getApplicationContext();
    }

    /**
     * Tears down the current client if there is one. An exception from the library is logged and
     * swallowed, and the field is cleared in every case. connecting and connectionToken are left
     * as they are.
     */
    public static void disconnect(Context context) {
        if (getSelvebexApplication(context).pusherClient != null) {
            try {
                getSelvebexApplication(context).pusherClient.disconnect();
            } catch (Exception e) {
                DebugLog.logWarning("PusherUtils", "pusher disconnect broke");
            }

            // The field is nulled even when disconnect threw, so a later reconnect(activity) sees
            // null and builds a fresh client through connect.
            getSelvebexApplication(context).pusherClient = null;
        }
    }

    /**
     * Appends the channel name of every room whose isMember() is true; rooms where it is false are
     * skipped. The list is never cleared here, so repeated calls keep appending. Names added here
     * are subscribed on the next connect, not right away. Example: rooms A (member) and B (not
     * member) add only A's channel name, but both rooms are logged.
     */
    public static void addChatRooms(List<ChatRoom> chatrooms) {
        if (chatRoomChannels == null) {
            // Created lazily on the first call. An empty input list still creates it, leaving an
            // empty list that connect iterates harmlessly.
            chatRoomChannels = new LinkedList<>();
        }

        for (ChatRoom room : chatrooms) {
            if (room.isMember()) {
                chatRoomChannels.add(room.getChannelName());
            }
            // Logged for every room, members or not, so the log can show rooms that were not
            // added.
            DebugLog.logInfo("PusherUtils", "chatroom: " + room.getChannelName());
        }
    }

    /**
     * Builds a new client, replaces any old one, connects it, and binds every handler before
     * returning. Subscriptions are made right after connect() is called, and the library performs
     * them once the socket is up. Returns early if an earlier attempt has not reported back yet.
     */
    public static void connect(final SelvebexMainActivity activity) {
        // A call made while an attempt is pending does nothing, so two sets of bindings are not
        // placed on clients during one attempt.
        if (connecting) {
            return;
        } else {
            connecting = true;
        }
        // Stored as a final local so each anonymous listener below can compare it with
        // connectionToken. Once a newer connect overwrites the field, every listener made by this
        // call stops acting.
        final long nanoTime = System.nanoTime();
        connectionToken = nanoTime;

        // The library asks this authorizer to sign each subscribePrivate call below. It is built
        // with SelvebexServerCalls.clientToken as its endpoint argument.
        HttpAuthorizer authorizer = new HttpAuthorizer(SelvebexServerCalls.clientToken);

        // wrap authentication credentials in a header object
        HashMap<String, String> customHeaders = new HashMap<String, String>();
        // The session user id and auth token go with every authorization request. If the server
        // rejects them, the private channels report onAuthenticationFailure, which here only logs.
        customHeaders.put("user_id", activity.getSessionUserId());
        customHeaders.put("auth_token", activity.getAuthToken());

        //add headers as a headers object to the authorizer
        authorizer.setHeaders(customHeaders);

        // The host comes from ApiConfig and is applied on every connect.
        PusherOptions options = new PusherOptions().setAuthorizer(authorizer).setHost(ApiConfig.pusherHost());
        // A positive configured port switches to that websocket port and turns encryption off.
        // Zero or a negative value keeps the library's default port and encryption.
        if (ApiConfig.pusherPort() > 0) {
            options.setWsPort(ApiConfig.pusherPort()).setEncrypted(false);
        }

        // An existing client is disconnected before it is replaced. A failure is logged and
        // replacement goes on. Listeners on the old client remain, but the new connectionToken
        // makes them ignore events.
        if (getSelvebexApplication(activity).pusherClient != null) {
            try {
                getSelvebexApplication(activity).pusherClient.disconnect();
            } catch (Exception e) {
                DebugLog.logWarning("PusherUtils", "pusher disconnect broke");
            }
        }
        // The field is replaced before any subscribe call, so all channels bound below attach to
        // the new client.
        getSelvebexApplication(activity).pusherClient = new Pusher(pusherKey, options);

        // ConnectionState.ALL makes the library call this listener for every transition, not just
        // for reaching CONNECTED.
        getSelvebexApplication(activity).pusherClient.connect(
                new ConnectionEventListener() {
                    @Override
                    public void onConnectionStateChange(ConnectionStateChange stateChange) {
                        // A stale client's transitions are dropped, so they can neither overwrite
                        // the saved status nor clear connecting for a newer attempt.
                        if (connectionToken != nanoTime) {
                            return;
                        }
                        DebugLog.logInfo("PusherUtils", "State changed to " + stateChange.getCurrentState() + " from " + stateChange.getPreviousState());

                        // The flag is rewritten on each transition and is true only in CONNECTED.
                        // For example, CONNECTED to DISCONNECTED stores false, which lets
                        // reconnectIfNeeded try again later.
                        SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string
                                .session_preferences), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(activity.getString(R.string.pusher_is_connected), (stateChange.getCurrentState() ==
                                ConnectionState.CONNECTED));
                        // commit writes synchronously on the Pusher callback thread. Its boolean
                        // result is not checked.
                        editor.commit();
                        // Any transition clears the flag, including the first move from
                        // DISCONNECTED to CONNECTING. A new connect is therefore allowed as soon
                        // as the library reports its first change.
                        connecting = false;
                    }

                    @Override
                    public void onError(String message, String code, Exception e) {
                        if (connectionToken != nanoTime) {
                            return;
                        }
                        DebugLog.logInfo("PusherUtils", "There was a problem connecting!");
                        // An error also ends the attempt, so a later connect or reconnect can
                        // start a fresh client.
                        connecting = false;
                    }
                },
                ConnectionState.ALL);


        DebugLog.logInfo("PusherUtils", " trying to subscribe to general channel");
        // The general channel is public. It is joined with subscribe rather than subscribePrivate,
        // so it needs no authorization and has the same name for every user.
        Channel pucsherGeneralChannel = getSelvebexApplication(activity).pusherClient.subscribe
                (getGeneralChannelName());

        // Only the event name matters here; the payload is never read.
        pucsherGeneralChannel.bind
                ("reset_mystery_matches",
                        new ChannelEventListener() {
                            @Override
                            public void onSubscriptionSucceeded(String channelName) {
                                DebugLog.logInfo("PusherUtils", "subscribed to reset_mystery_matches");
                            }

                            @Override
                            public void onEvent(String channelName, String eventName, String data) {
                                if (connectionToken != nanoTime) {
                                    return;
                                }
                                DebugLog.logInfo("PusherUtils", " reset mystery match");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The static fragment reference can be null. The expiry
                                        // dialog appears only when that fragment exists and
                                        // reports an active conversation.
                                        PrivateMessagingFragment fragment = (PrivateMessagingFragment)
                                                FragmentManagerHelper.privateMessagingFragment;
                                        if (fragment != null && fragment.isActiveConversation()) {
                                            fragment.showErrorDialog("Your Mystery Match has expired. Check to see " +
                                                    "who " +
                                                    "your new Mystery Match is!");
                                        }

                                        // All four mystery-match fields go back to their empty
                                        // values: not requested, not viewed, no user, and start
                                        // time 0.
                                        activity.mysteryMatchRequested = false;
                                        activity.mysteryMatchViewed = false;
                                        activity.mysteryMatchUserId = null;
                                        activity.startTimeMillis = 0L;
                                        // The refresh flag is set before onResume is called, so it
                                        // is already in place when the pager resumes.
                                        activity.tabsViewPager.setRefreshAfterAction(true);
                                        activity.tabsViewPager.onResume();
                                    }
                                });
                            }
                        }
                );

        DebugLog.logInfo("PusherUtils", " trying to subscribe to private-messaging channel");

        // The per-user inbox is private, so subscribing goes through the authorizer with the
        // headers set above. Three event names are bound on it below.
        PrivateChannel pusherPrivateChannel = getSelvebexApplication(activity).pusherClient
                .subscribePrivate(getInboxChannelName(activity));

        // Each bind registers a separate listener for one event name on the same channel.
        pusherPrivateChannel.bind("receive_message", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received pm event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);

                try {
                    // All five keys are required: a missing key makes getString or getInt throw,
                    // and the catch logs and drops the message. is_admin of 1 gives true, and any
                    // other number gives false; for example, {"is_admin":0,...} yields isAdmin
                    // false.
                    final JSONObject json_data = new JSONObject(data);
                    String message = json_data.getString("message");
                    String image_url = json_data.getString("image_url");
                    int is_admin = json_data.getInt("is_admin");
                    final boolean isAdmin = is_admin == 1;
                    String posterId = json_data.getString("poster_id");
                    String datetime = json_data.getString("datetime");

                    // Only the poster id, message text, image url and datetime are passed to the
                    // PrivateMessage; every other argument is null.
                    final PrivateMessage privateMessage = new PrivateMessage
                            (null, posterId, null, null,
                                    message, image_url, null, datetime);

                    // Parsing runs on the Pusher thread; only the pager update is posted to the
                    // main thread, because views must be changed there.
                    activity.runOnUiThread(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            activity.tabsViewPager.updateMessageThread(privateMessage, isAdmin);
                        }
                    });
                } catch (Exception ex) {
                    DebugLog.logWarning("PusherUtils", "JSON error parsing message from pusher.");
                }
            }
        });

        pusherPrivateChannel.bind("is_typing", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);

                try {
                    JSONObject json_data = new JSONObject(data);
                    // is_on of 1 means typing has started and any other value means it stopped.
                    // For example, {"is_on":0,"poster_id":"7"} passes false and "7" to
                    // updateMessagingTab.
                    int is_on = json_data.getInt("is_on");
                    final boolean isOn = is_on == 1;
                    final String posterId = json_data.getString("poster_id");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.tabsViewPager.updateMessagingTab(activity, isOn, posterId);
                        }
                    });
                } catch (Exception ex) {
                    DebugLog.logWarning("PusherUtils", "JSON error parsing is_typing from pusher.");
                }
            }
        });

        pusherPrivateChannel.bind("receive_mystery_message", new PrivateChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received mystery match event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);

                try {
                    JSONObject json_data = new JSONObject(data);
                    String posterId = json_data.getString("poster_id");
                    String datetime = json_data.getString("datetime");


                } catch (Exception ex) {
                    DebugLog.logWarning("PusherUtils", "JSON error parsing message from pusher.");
                }
            }
        });

        // The payload is only logged. The matched user's details are fetched from the server with
        // the id the activity already holds.
        pusherPrivateChannel.bind("mystery_match_mutualed", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);

                // The animation starts and mysteryMatchMutualed is set together, both on the main
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.tabsViewPager.showMysteryMutual(activity);
                        activity.mysteryMatchMutualed = true;

                        // Fetches the matched user by mysteryMatchUserId, which the
                        // reset_mystery_matches handler sets to null.
                        SelvebexServerCalls.getUser(activity.authToken, activity.userId, activity.mysteryMatchUserId, new
                                JsonCallback() {

                                    @Override
                                    public void onResponse(JSONObject response, int status, String... userdata) {

                                        // Only a 200 status shows the mutual screen. Any other
                                        // status logs and shows nothing, and the refresh flag is
                                        // left unchanged.
                                        if (status == 200) {
                                            try {
                                                final SelvebexUser user = new SelvebexUser(response.getJSONObject
                                                        ("user"));

                                                // user.getId() + "" turns the id into a string. The
                                                // school comes from activity.otherUserSchool, which
                                                // the start_conversation handler assigns.
                                                FragmentManagerHelper.showMutual(activity, user.getFullName(),
                                                        user.getId() + "",
                                                        activity.otherUserSchool, user.getImageUrl());
                                                // The pager refresh is requested only after
                                                // showMutual returned without throwing.
                                                activity.tabsViewPager.setRefreshAfterAction(true);
                                            } catch (Exception ex) {
                                                DebugLog.logInfo("PusherUtils", "failed to show it's mutual animation");
                                            }
                                        } else {
                                            DebugLog.logInfo("PusherUtils", "failed to get user for animation");
                                        }
                                    }
                                }
                        );
                    }

                });
            }
        });

        //subscribe to random chat
        DebugLog.logInfo("PusherUtils", " trying to subscribe to chitchat channel");

        // Random-chat events arrive on their own per-user private channel, so they are kept apart
        // from direct-message inbox events that share the same event names.
        PrivateChannel pusherRandomChatInbox = getSelvebexApplication(activity).pusherClient
                .subscribePrivate(getRandomChatInboxChannelName(activity));

        pusherRandomChatInbox.bind("receive_message", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received chitchat event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);

                try {
                    JSONObject jsonData = new JSONObject(data);
                    final String message = jsonData.getString("message");
                    // message, is_admin and datetime are all required; a missing key throws before
                    // anything is posted.
                    final boolean isAdmin = jsonData.getInt("is_admin") == 1;
                    final String datetime = jsonData.getString("datetime");


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message is dropped if no chit-chat fragment exists. The sender
                            // label is "admin" when is_admin is 1 and "other_user" otherwise.
                            ChitChatFragment chitChat = (ChitChatFragment) FragmentManagerHelper.chitChatFragment;
                            if (chitChat != null) {
                                String sender = isAdmin ? "admin" : "other_user";
                                chitChat.onMessageReceived(message, sender, datetime);
                            }
                        }
                    });
                } catch (Exception ex) {
                    DebugLog.logWarning("PusherUtils", "JSON error parsing message from pusher.");
                }
            }
        });

        pusherRandomChatInbox.bind("is_typing", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "chitchat: onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "chitchat: onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);

                try {
                    JSONObject json_data = new JSONObject(data);
                    // is_on is the only key read. The value is copied to a final local so the
                    // Runnable can capture it.
                    boolean isOn = json_data.getInt("is_on") == 1;
                    final boolean final_isOn = isOn;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no chit-chat fragment the typing indicator change is ignored.
                            ChitChatFragment chitChat = (ChitChatFragment) FragmentManagerHelper.chitChatFragment;
                            if (chitChat != null) {
                                if (final_isOn) {
                                    chitChat.showTyping();
                                } else {
                                    chitChat.hideTyping();
                                }
                            }
                        }
                    });

                } catch (Exception ex) {
                    DebugLog.logWarning("PusherUtils", "JSON error parsing is_typing from pusher.");
                }
            }
        });

        pusherRandomChatInbox.bind("start_conversation", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);

                try {
                    // message, prompt and other_user_school are all required, and prompt must be a
                    // JSON object or getJSONObject throws. Keys are read in that order, so a
                    // missing school leaves otherUserSchool unchanged and posts nothing.
                    JSONObject jsonData = new JSONObject(data);
                    final String message = jsonData.getString("message");
                    final JSONObject prompt = jsonData.getJSONObject("prompt");
                    // Assigned on the Pusher thread before the Runnable is posted. Later mutual
                    // screens in the both_users_revealed and mystery_match_mutualed handlers read
                    // it from the activity.
                    activity.otherUserSchool = jsonData.getString("other_user_school");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The state is set before clearMessagingTab() so the tab redraws with
                            // it.
                            activity.pendingChitChatState = 2;
                            activity.tabsViewPager.clearMessagingTab();
                            // The prompt object is passed to the dialog unchanged.
                            activity.showChatNowDialog(message, prompt);
                        }
                    });
                } catch (Exception ex) {
                    DebugLog.logWarning("PusherUtils", "JSON error parsing start_conversation from pusher.");
                }
            }
        });

        pusherRandomChatInbox.bind("end_conversation", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);


                // The payload is not read, so these three steps run for every end_conversation
                // event.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ended notice is shown before the state is reset to 0 and the
                        // messaging tab is cleared.
                        activity.showChitChatEnded();
                        activity.pendingChitChatState = 0;
                        activity.tabsViewPager.clearMessagingTab();
                    }
                });

            }
        });

        pusherRandomChatInbox.bind("other_user_revealed", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }


                DebugLog.logInfo("PusherUtils", "Received event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);


                // The payload is not read; the same dialog is shown for every event.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChitChatFragment.showFriendBackDialog(activity);
                    }
                });

            }
        });

        pusherRandomChatInbox.bind("both_users_revealed", new PrivateChannelEventListener() {

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
            }

            @Override
            public void onAuthenticationFailure(String channelName, Exception e) {
                DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
            }


            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                if (connectionToken != nanoTime) {
                    return;
                }
                DebugLog.logInfo("PusherUtils", "Received event");
                DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                        "\tevent: " + eventName);


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The chat is hidden and its state reset before the payload is parsed. A
                        // payload missing name, user_id or picture therefore still closes the chat
                        // and skips only the mutual screen.
                        FragmentManagerHelper.hideChitChat(activity);
                        activity.pendingChitChatState = 0;
                        activity.tabsViewPager.clearMessagingTab();
                        try {
                            JSONObject json = new JSONObject(data);
                            // The school is the value last stored by start_conversation, not a
                            // field of this payload.
                            FragmentManagerHelper.showMutual(activity, json.getString("name"),
                                    json.getString("user_id"),
                                    activity.otherUserSchool, json.getString("picture"));
                        } catch (Exception ex) {
                            DebugLog.logInfo("PusherUtils", "show mutual failed");
                        }


                    }
                });

            }
        });

        //chatrooms
        if (activity.chatRoomsEnabled) {
            // Subscribed only if chatRoomsEnabled is true when connect runs. Enabling it later has
            // no effect until connect runs again.
            PrivateChannel pusherChatRoomsInbox = getSelvebexApplication(activity).pusherClient
                    .subscribePrivate(getChatRoomsInboxChannelName(activity));

            // This is a separate listener from the random-chat other_user_revealed listener above;
            // the two are told apart by channel.
            pusherChatRoomsInbox.bind("other_user_revealed", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {
                    DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
                }


                @Override
                public void onEvent(String channelName, String eventName, final String data) {
                    if (connectionToken != nanoTime) {
                        return;
                    }


                    DebugLog.logInfo("PusherUtils", "Received event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // room_id is required; a missing key throws and the catch logs
                                // without showing a dialog.
                                JSONObject roomData = new JSONObject(data);
                                String roomId = roomData.getString("room_id");

                                // Building the entry needs all three other_user_* keys. If any one
                                // is missing, getString throws and the catch logs, so no dialog is
                                // shown.
                                new ChatRoomConversationFragment
                                        .ChatRoomEntry
                                        (roomData.getString("other_user_pseudo_id"),
                                                roomData.getString("other_user_avatar_name"),
                                                roomData.getString("other_user_avatar_url"));
                                // The prompt is skipped when the room named in the event is
                                // already the open conversation. It shows when no room is open or
                                // a different room is open.
                                if (FragmentManagerHelper.chatroomFragment == null || !((ChatRoomConversationFragment)
                                        FragmentManagerHelper
                                                .chatroomFragment).chatRoom.getRoomId().equals(roomData.getString("room_id"))) {
                                    //look for correct chatroom, show dialog to let them check it out
                                    ChatRoom chatroom = null;
                                    // Joined rooms are searched first, then globalChatRooms. If
                                    // neither holds the room id, no dialog is shown.
                                    for (ChatRoom room : activity.localChatRooms) {
                                        if (room.getRoomId().equals(roomId)) {
                                            chatroom = room;
                                            break;
                                        }
                                    }
                                    if (chatroom == null) {
                                        for (ChatRoom room : activity.globalChatRooms) {
                                            if (room.getRoomId().equals(roomId)) {
                                                chatroom = room;
                                                break;
                                            }
                                        }
                                    }

                                    if (chatroom != null) {
                                        // The dialog is built with the shared UiUtils builder and
                                        // shown at once from the main thread.
                                        AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
                                        builder.setMessage("You have a new ChatRooms friend request!")
                                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The prompt also shows when no room is open.
                                                        if (FragmentManagerHelper.chatroomFragment != null) {
                                                            ((ChatRoomConversationFragment) FragmentManagerHelper
                                                                    .chatroomFragment).chatActive = true;
                                                        }
                                                    }
                                                })
                                                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Not Now only cancels the dialog; no state changes.
                                                        dialog.cancel();
                                                    }
                                                });

                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                }
                            } catch (Exception ex) {
                                DebugLog.logInfo("PusherUtils", "chatroom other_user_revealed failed");
                            }

                        }
                    });

                }
            });

            pusherChatRoomsInbox.bind("both_users_revealed", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {
                    DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
                }


                @Override
                public void onEvent(String channelName, String eventName, final String data) {
                    if (connectionToken != nanoTime) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(data);

                                // already_friends must be a boolean and other_user_name must be
                                // present; either missing throws into the catch.
                                boolean alreadyFriends = json.getBoolean("already_friends");
                                String otherUserName = json.getString("other_user_name");
                                // Users who are already friends get only a toast. Otherwise the
                                // mutual screen opens with the other user's id, picture url and
                                // avatar url, and a null school.
                                if (alreadyFriends) {
                                    UiUtils.showToast("You just matched with " + otherUserName + " in a ChatRoom!",
                                            activity);
                                } else {
                                    FragmentManagerHelper.showMutualWithExtra(activity, otherUserName,
                                            json.getString("other_user_id"),
                                            null, json.getString("other_user_picture_url"),
                                            json.getString("other_user_avatar_url"));
                                    // The open conversation is reloaded whatever room it shows,
                                    // since room_id is not checked here.
                                    if (FragmentManagerHelper.chatroomFragment != null) {
                                        ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment)
                                                .reloadConversation();
                                    }
                                }
                            } catch (Exception ex) {
                                DebugLog.logInfo("PusherUtils", "show mutual failed");
                            }

                        }
                    });

                }
            });

            // Names gathered by addChatRooms before this point are subscribed now. A null list
            // means addChatRooms never ran, and an empty list subscribes nothing.
            if (chatRoomChannels != null) {

                // Logs the number of stored chat-room channel names.
                DebugLog.logInfo("PusherUtils", "" + chatRoomChannels.size());
                for (String channelName : chatRoomChannels) {
                    subscribeChatRoom(activity, channelName);
                }
            }
        }
    }

    /**
     * Uses the client created by connect. If no client exists, the null dereference is caught by
     * the outer catch and only logged. Returns without subscribing when chat rooms are disabled.
     */
    public static void subscribeChatRoom(final SelvebexMainActivity activity, String channelName) {
        if (!activity.chatRoomsEnabled) {
            return;
        }
        try {
            DebugLog.logInfo("PusherUtils", "loadChatRoomChannel: " + channelName);
            // The token is captured at subscription time. After a later connect these listeners go
            // silent, and the room must be subscribed again; connect does this for names stored in
            // chatRoomChannels.
            final long token = connectionToken;

            PrivateChannel chatroomChannel = getSelvebexApplication(activity).pusherClient.subscribePrivate
                    (channelName);
            chatroomChannel.bind("receive_message", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {
                    DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
                }


                @Override
                public void onEvent(String channelName, String eventName,
                              final String data) {

                    if (connectionToken != token) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received chatroom event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " + channelName +
                            "\tevent: " + eventName);

                    // The channel name is copied to a final local so the Runnable can match it
                    // against the open room's channel.
                    final String roomChannel = channelName;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only the open room of this channel takes the message; otherwise it is dropped.
                                if (FragmentManagerHelper.chatroomFragment != null && roomChannel.equals(((ChatRoomConversationFragment)
                                        FragmentManagerHelper.chatroomFragment).chatRoom.getChannelName())) {
                                    ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment).onMessageReceived
                                            (new JSONObject(data));
                                }
                            } catch (Exception ex) {
                                DebugLog.logInfo("PusherUtils", "receive message failed");
                            }
                        }
                    });

                }
            });

            chatroomChannel.bind("update_like", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {
                    DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
                }


                @Override
                public void onEvent(String channelName, String eventName, final String data) {
                    if (connectionToken != token) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The timestamp measures how long the fragment update takes, and
                                // the result is logged below.
                                long timestamp = System.currentTimeMillis();
                                JSONObject json = new JSONObject(data);
                                String roomId = json.getString("room_id");
                                String messageId = json.getString("message_id");
                                int numLikes = json.getInt("num_likes");
                                // Any open conversation receives the call along with roomId and
                                // messageId; the room is not checked here.
                                if (FragmentManagerHelper.chatroomFragment != null) {
                                    ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment)
                                            .updateMessageLikes(roomId, messageId, numLikes);
                                }
                                DebugLog.logInfo("PusherUtils", "update_like in " +
                                        (System.currentTimeMillis() - timestamp) + "ms");
                            } catch (Exception ex) {
                                DebugLog.logInfo("PusherUtils", "update likes failed");
                            }

                        }
                    });

                }
            });

            chatroomChannel.bind("update_num_in_chat", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    DebugLog.logInfo("PusherUtils", "onSubscriptionSucceeded");
                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {
                    DebugLog.logInfo("PusherUtils", "onAuthenticationFailure");
                }


                @Override
                public void onEvent(String channelName, String eventName, final String data) {
                    if (connectionToken != token) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(data);
                                String roomId = json.getString("room_id");
                                // num_in_chat reaches setActiveTab only when the open
                                // conversation's room id equals room_id.
                                int numInChat = json.getInt("num_in_chat");

                                if (FragmentManagerHelper.chatroomFragment != null
                                        && ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment)
                                        .getRoomId().equals(roomId)) {
                                    ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment)
                                            .setActiveTab(numInChat);
                                }
                            } catch (Exception ex) {
                                DebugLog.logInfo("PusherUtils", "update_num_in_room failed");
                            }

                        }
                    });

                }
            });

        } catch (Exception ex) {

            // Any failure while subscribing or binding is logged. Bindings made before the failure
            // stay in place.
            DebugLog.logInfo("PusherUtils", "error subscribing");
        }
    }

    /**
     * The public channel has no "private-" prefix, so no authorization request is made for it.
     */
    private static String getGeneralChannelName() {
        return "general";
    }

    /**
     * Per-user names append the session user id. For example, id "42" gives "private-inbox-42",
     * and the next two methods give "private-random-chat-inbox-42" and
     * "private-chat-rooms-inbox-42".
     */
    private static String getInboxChannelName(SelvebexMainActivity activity) {
        return "private-inbox-" + activity.getSessionUserId();
    }

    private static String getRandomChatInboxChannelName(SelvebexMainActivity activity) {
        return "private-random-chat-inbox-" + activity.getSessionUserId();
    }

    private static String getChatRoomsInboxChannelName(SelvebexMainActivity activity) {
        return "private-chat-rooms-inbox-" + activity.getSessionUserId();
    }

    /**
     * Reads the saved connection flag; a missing flag counts as false. The method acts only when
     * the flag is false and a network is available.
     */
    public static void reconnectIfNeeded(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.session_preferences),
                Context.MODE_PRIVATE);
        boolean pusherConnected = pref.getBoolean(context.getString(R.string.pusher_is_connected), false);

        if (!pusherConnected && NetworkUtils.isNetworkAvailable(context)) {
            // An existing client is reconnected with its own bindings and token, so its listeners
            // keep matching connectionToken. With no client, nothing connects, yet the attempt is
            // still logged.
            if (getSelvebexApplication(context).pusherClient != null) {
                DebugLog.logInfo("PusherUtils", "pusher not null");
                getSelvebexApplication(context).pusherClient.connect();
            }
            DebugLog.logInfo("PusherUtils", "Attempted to reconnect");
        }
    }

    /**
     * Unlike reconnectIfNeeded, this ignores the saved flag and network state. A missing client
     * leads to a full connect, which returns at once if an attempt is still pending.
     */
    public static void reconnect(SelvebexMainActivity activity) {
        if (getSelvebexApplication(activity).pusherClient != null) {
            getSelvebexApplication(activity).pusherClient.connect();
        } else {
            PusherUtils.connect(activity);
        }
    }

    /**
     * Any exception, including one from a null client, is logged with its stack trace. The name is
     * not removed from chatRoomChannels, so the next connect subscribes it again if it is listed
     * there.
     */
    public static void unsubscribeChatRoom(SelvebexMainActivity activity, String channelName) {
        try {
            getSelvebexApplication(activity).pusherClient.unsubscribe(channelName);
        } catch (Exception ex) {
            DebugLog.logInfo("PusherUtils", "Unsubscription Error from Mixer Room... Channel Name: " + channelName);
            ex.printStackTrace();
        }
    }

    public static void subscribeMeetChannel(final SelvebexMainActivity activity, String channelName) {
        // Captured before the try. If connect has never run, the token is -1 and the client is
        // null, so the subscribe below throws into the outer catch.
        final long token = connectionToken;

        DebugLog.logInfo("PusherUtils", " trying to subscribe to selvebex meet channel " + channelName);
        try {
            // Unlike subscribeChatRoom, this method does not check chatRoomsEnabled.
            PrivateChannel privateChannel = getSelvebexApplication(activity).pusherClient
                    .subscribePrivate(channelName);

            // Subscription and authorization callbacks are empty here, so success and failure are
            // not logged.
            privateChannel.bind("receive_message", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {

                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {

                }


                @Override
                public void onEvent(String channelName, String eventName,
                              final String data) {

                    if (connectionToken != token) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received meet event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(data);
                                String roomId = json.getString("room_id");
                                // Messages whose sender_id equals the session user id are not
                                // passed to the conversation. Others reach it only when the open
                                // room id equals room_id.
                                if (!json.getString("sender_id").equals(activity.getSessionUserId())) { //if i didn't send it
                                    if (FragmentManagerHelper.chatroomFragment != null) {
                                        DebugLog.logInfo("PusherUtils", "Showing Message");
                                        ChatRoomConversationFragment meetConvo = (ChatRoomConversationFragment)
                                                FragmentManagerHelper.chatroomFragment;
                                        if (meetConvo.getRoomId().equals(roomId)) {
                                            meetConvo.onMessageReceived(json);
                                        }
                                    }
                                }

                                // The room list refreshes for every message, including the user's
                                // own, whether or not a conversation is open. The cast throws into
                                // the catch if getMeetTab returns another type.
                                ChatroomsTab tab = (ChatroomsTab) activity.tabsViewPager.getMeetTab();
                                if (tab != null) {
                                    tab.refreshRooms();
                                }

                            } catch (Exception ex) {
                                DebugLog.logInfo("PusherUtils", "meet receive message failed");
                            }
                        }
                    });
                }
            });

            privateChannel.bind("update_like", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {

                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {

                }


                @Override
                public void onEvent(String channelName, String eventName, final String data) {
                    if (connectionToken != token) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(data);
                                String roomId = json.getString("room_id");
                                String messageId = json.getString("message_id");
                                int numLikes = json.getInt("num_likes");
                                // The empty catch drops malformed payloads without logging.
                                if (FragmentManagerHelper.chatroomFragment != null) {
                                    ((ChatRoomConversationFragment) FragmentManagerHelper.chatroomFragment)
                                            .updateMessageLikes(roomId, messageId, numLikes);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            });

            privateChannel.bind("update_members", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {

                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {

                }


                @Override
                public void onEvent(String channelName, String eventName,
                              final String data) {
                    if (connectionToken != token) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(data);
                                String roomId = json.getString("room_id");
                                if (FragmentManagerHelper.chatroomFragment != null && ((ChatRoomConversationFragment)
                                        FragmentManagerHelper
                                                .chatroomFragment).getRoomId().equals(roomId)) {
                                    ChatRoomConversationFragment fragment = (ChatRoomConversationFragment)
                                            FragmentManagerHelper
                                                    .chatroomFragment;
                                    String userId = json.getString("user_id");
                                    // is_joining of 1 calls addMember with name and image_url; any
                                    // other value calls removeMember with only user_id. name and
                                    // image_url are therefore required for joins only.
                                    boolean isJoining = json.getInt("is_joining") == 1;
                                    if (!isJoining) {
                                        fragment.removeMember(userId);
                                    } else {
                                        fragment.addMember(userId, json.getString("name"), json.getString("image_url"));
                                    }
                                }
                            } catch (Exception ex) {

                            }

                        }
                    });

                }
            });

            privateChannel.bind("close_room", new PrivateChannelEventListener() {

                @Override
                public void onSubscriptionSucceeded(String channelName) {

                }

                @Override
                public void onAuthenticationFailure(String channelName, Exception e) {

                }


                @Override
                public void onEvent(String channelName, String eventName, final String data) {
                    if (connectionToken != token) {
                        return;
                    }
                    DebugLog.logInfo("PusherUtils", "Received event");
                    DebugLog.logInfo("PusherUtils", "Received event with data: " + data + "\tchannel: " +
                            channelName + "\tevent: " + eventName);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(data);
                                String roomId = json.getString("room_id");
                                ChatRoomConversationFragment fragment = (ChatRoomConversationFragment) FragmentManagerHelper
                                        .chatroomFragment;
                                // The open conversation is closed only when it shows the room
                                // being closed. refreshChatrooms runs for every close event.
                                if (fragment != null && fragment.getRoomId().equals(roomId)) {
                                        FragmentManagerHelper.hideChatroom(activity);
                                }
                                activity.tabsViewPager.refreshChatrooms();
                            } catch (Exception ex) {

                            }

                        }
                    });

                }
            });
        } catch (Exception ex) {
            // Failure to subscribe is logged. Bindings made before the exception remain on the
            // channel.
            DebugLog.logInfo("PusherUtils", "Can't subscribe to room");
        }

    }
}
