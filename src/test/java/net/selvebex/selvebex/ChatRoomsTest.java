package net.selvebex.selvebex;

import static net.selvebex.selvebex.testing.AppDriver.findText;
import static net.selvebex.selvebex.testing.AppDriver.waitForRequest;
import static net.selvebex.selvebex.testing.AppDriver.waitForToast;
import static net.selvebex.selvebex.testing.TestServer.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pusher.client.channel.impl.ChannelImpl;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.ChatRoomMessage;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;
import net.selvebex.selvebex.ui.ChatRoomsTutorial;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest {

    private SelvebexMainActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
        // The send and receive sounds play through MediaPlayer, which needs media info here.
        AppDriver.giveMediaInfo(1000);
        TestServer.reply("GET", "meet/get_rooms", 200, AppDriver.fixture("chat_rooms.json"));
        TestServer.reply("GET", "meet/get_messages_and_senders", 200, AppDriver.fixture("chat_room_messages.json"));
        TestServer.reply("POST", "meet/mark_as_read", 204, "");
    }

    /** Signs in, opens the chat rooms tab and waits until its list shows the rooms. */
    private ListView openRoomsTab() {
        activity = AppDriver.startSignedIn();
        activity.findViewById(R.id.chatrooms_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.group_chats_list);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        return list;
    }

    /** Signs in, taps the Chess Club row and waits until the room's messages show. */
    private View openChessClub() {
        return enterChessClub(openRoomsTab());
    }

    private View enterChessClub(ListView list) {
        list.getChildAt(0).performClick();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FragmentManagerHelper.chatroomFragment != null
                        && FragmentManagerHelper.chatroomFragment.getView() != null
                        && findText(FragmentManagerHelper.chatroomFragment.getView(), "Anyone up for blitz?") != null;
            }
        });
        return FragmentManagerHelper.chatroomFragment.getView();
    }

    @Test
    public void theRoomsTabListsTheRoomsWithUnreadCountsAndInviteActions() {
        ListView list = openRoomsTab();
        View member = list.getChildAt(0);
        View invite = list.getChildAt(1);
        assertNotNull(findText(member, "Chess Club"));
        assertNotNull(findText(member, "Bo: checkmate"));
        assertNotNull(findText(member, "99+"));
        assertEquals(View.GONE, member.findViewById(R.id.accept_decline_container).getVisibility());
        assertNotNull(findText(invite, "Hiking Crew"));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.accept_decline_container).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.unread_messages_number).getVisibility());
    }

    @Test
    public void openingARoomLoadsItsMessagesAndMarksTheNewestRead() throws Exception {
        View room = openChessClub();
        assertNotNull(findText(room, "Chess Club"));
        assertNotNull(findText(room, "3 students in this room"));
        assertTrue(lastRequest("GET", "meet/get_messages_and_senders").path.contains("room_id=5"));
        waitForRequest("POST", "meet/mark_as_read");
        JSONObject read = new JSONObject(lastRequest("POST", "meet/mark_as_read").body);
        assertEquals("107", read.getString("message_id_last_seen"));
        assertEquals("5", read.getString("room_id"));
    }

    @Test
    public void theRoomTutorialShowsInTheFirstRoomOpenedUntilItIsDismissed() {
        View room = openChessClub();
        ChatRoomsTutorial tutorial = AppDriver.findView(room, ChatRoomsTutorial.class);
        assertTrue(tutorial.isShown());
        for (int tap = 0; tap < 2; tap++) {
            tutorial.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(tutorial.isShown());

        room.findViewById(R.id.chatrooms_back_button).performClick();
        room = enterChessClub((ListView) activity.findViewById(R.id.group_chats_list));
        assertFalse(AppDriver.findView(room, ChatRoomsTutorial.class).isShown());
    }

    /** Hands a Pusher event to the app's listeners on the channel, as the Pusher client does. */
    private void pusherEvent(String channel, String event, JSONObject data) throws Exception {
        JSONObject frame = new JSONObject().put("event", event).put("channel", channel).put("data", data.toString());
        ((ChannelImpl) ((SelvebexApplication) activity.getApplication()).pusherClient.getPrivateChannel(channel))
                .onMessage(event, frame.toString());
    }

    @Test
    public void aLiveChatRoomMessageShowsOnlyInTheOpenRoomOfItsChannel() throws Exception {
        // Two chat rooms of the session: another one and the Chess Club, each on its own channel.
        JSONObject chess = new JSONObject(AppDriver.fixture("chat_rooms.json")).getJSONArray("local_rooms").getJSONObject(0);
        JSONObject lounge = new JSONObject(chess.toString()).put("room_id", "1").put("room_channel_name", "private-room-lounge");
        JSONObject vital = AppDriver.vital();
        vital.put("global_rooms", new JSONArray().put(lounge).put(chess));
        activity = AppDriver.startSignedInWithVital(vital.toString());
        activity.findViewById(R.id.chatrooms_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.group_chats_list);
        AppDriver.idleUntil(() -> list.getChildCount() == 2);
        final View room = enterChessClub(list);
        JSONObject message = new JSONObject(AppDriver.fixture("chat_room_messages.json")).getJSONArray("messages")
                .getJSONObject(0).put("message_id", "200");

        pusherEvent("private-room-lounge", "receive_message", message.put("message_content", "Lounge news"));
        pusherEvent("private-meet-5", "receive_message", message.put("message_content", "Chess news"));
        AppDriver.idleUntil(() -> {
            ListView messages = (ListView) room.findViewById(R.id.messages_view);
            messages.setSelection(messages.getCount() - 1);
            return findText(room, "Chess news") != null;
        });
        assertNull(findText(room, "Lounge news"));
    }

    @Test
    public void sendingAMessageShowsItAndPostsItWithTheMentionedMember() throws Exception {
        TestServer.reply("POST", "meet/send_message", 201, "{\"show_message\": true, \"is_banned\": false}");
        View room = openChessClub();
        ((EditText) room.findViewById(R.id.textinput)).setText("hi @Bo, blitz now?");
        room.findViewById(R.id.textSendButton).performClick();
        waitForRequest("POST", "meet/send_message");
        AppDriver.idle();

        // The user scrolls down to the newest row.
        ListView messages = (ListView) room.findViewById(R.id.messages_view);
        messages.setSelection(messages.getCount() - 1);
        AppDriver.idle();
        assertNotNull(findText(room, "hi @Bo, blitz now?"));
        assertEquals("", ((EditText) room.findViewById(R.id.textinput)).getText().toString());
        JSONObject sent = new JSONObject(lastRequest("POST", "meet/send_message").body);
        assertEquals("5", sent.getString("room_id"));
        assertEquals("hi @Bo, blitz now?", sent.getString("message_content"));
        JSONArray mention = sent.getJSONArray("mentions").getJSONArray(0);
        assertEquals("12", mention.getString(0));
        assertEquals(3, mention.getInt(1));
    }

    /** The row, with its like button, of the room's "Anyone up for blitz?" message. */
    private static View blitzRow(View room) {
        View row = (View) findText(room, "Anyone up for blitz?").getParent();
        while (row.findViewById(R.id.upvote) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void upvotingAMessageRaisesItsCountAndPostsTheLike() throws Exception {
        TestServer.reply("POST", "meet/like", 201, "{\"num_likes\": 3, \"liked_by_user\": true}");
        View room = openChessClub();
        View row = blitzRow(room);
        assertEquals("2", ((TextView) row.findViewById(R.id.num_likes)).getText().toString());
        row.findViewById(R.id.upvote).performClick();
        assertEquals("3", ((TextView) row.findViewById(R.id.num_likes)).getText().toString());
        waitForRequest("POST", "meet/like");
        assertEquals("107", new JSONObject(lastRequest("POST", "meet/like").body).getString("message_id"));
    }

    @Test
    public void aLikeTheServerRefusesIsTakenBack() throws Exception {
        TestServer.reply("POST", "meet/like", 400, "{\"message\": \"No such message.\"}");
        View room = openChessClub();
        View row = blitzRow(room);
        row.findViewById(R.id.upvote).performClick();
        assertEquals("3", ((TextView) row.findViewById(R.id.num_likes)).getText().toString());
        waitForToast("An error occurred, please try again.");
        AppDriver.idle();
        row = blitzRow(room);
        assertEquals("2", ((TextView) row.findViewById(R.id.num_likes)).getText().toString());
    }

    @Test
    public void aMessageTheServerDoesNotAnswerShowsAnError() {
        TestServer.reply("POST", "meet/send_message", 500, "");
        View room = openChessClub();
        ((EditText) room.findViewById(R.id.textinput)).setText("blitz at noon?");
        room.findViewById(R.id.textSendButton).performClick();
        waitForRequest("POST", "meet/send_message");
        waitForToast("An error occurred, please try again.");
    }

    @Test
    public void creatingAGroupPostsItsNameAndOpensTheMemberPicker() throws Exception {
        TestServer.reply("POST", "meet/create_room", 200, "{\"room_id\": \"9\"}");
        TestServer.reply("GET", "meet/get_available_users", 200, "{\"all_users\": [{\"user_id\": \"21\", \"name\": \"Dee\"}],"
                + " \"suggested_users\": [], \"remaining_invites\": \"5\"}");
        openRoomsTab();
        // The first-run tutorial: two taps reach its last page, which enables "create".
        activity.findViewById(R.id.meet_tutorial).performClick();
        activity.findViewById(R.id.meet_tutorial).performClick();
        activity.findViewById(R.id.create_new_group_button).performClick();
        AppDriver.idle();
        ((EditText) activity.findViewById(R.id.chat_name_input)).setText("Go Club");
        activity.findViewById(R.id.continue_button).performClick();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View mixer = FragmentManagerHelper.mixerFragment == null ? null : FragmentManagerHelper.mixerFragment.getView();
                return mixer != null && findText(mixer, "Invites remaining: 5") != null;
            }
        });
        assertEquals("Go Club", new JSONObject(lastRequest("POST", "meet/create_room").body).getString("room_name"));
        assertTrue(lastRequest("GET", "meet/get_available_users").path.contains("room_id=9"));

        // The name step is gone and the member step (mixer) shows, with continue for the invite.
        assertEquals(null, FragmentManagerHelper.createGroupChatFragment);
        assertEquals("9", FragmentManagerHelper.mixerFragment.getGroupId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continue_button).getVisibility());
    }

    @Test
    public void aPhotoSentToTheRoomShowsOnceItIsPosted() throws Exception {
        TestServer.reply("POST", "meet/upload_picture/5", 201, "{\"image_url\": \"http://127.0.0.1:1/board.jpg\"}");
        TestServer.reply("POST", "meet/send_message", 201, "{\"show_message\": true, \"is_banned\": false}");
        View room = openChessClub();
        // The server's page now ends with the photo.
        TestServer.reply("GET", "meet/get_messages_and_senders", 200, AppDriver.fixture("chat_room_messages.json").replace(
                "\"image_url\": \"null\",\n   \"message_content\": \"Anyone up for blitz?\"",
                "\"image_url\": \"http://127.0.0.1:1/board.jpg\",\n   \"message_content\": \"\""));
        File picture = new File(activity.getCacheDir(), "board.jpg");
        OutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        room.findViewById(R.id.add_picture_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", picture.getAbsolutePath()));
        waitForRequest("POST", "meet/send_message");

        final ListView messages = (ListView) room.findViewById(R.id.messages_view);
        AppDriver.idleUntil(() -> messages.getCount() > 1 && "http://127.0.0.1:1/board.jpg".equals(
                ((ChatRoomMessage) messages.getItemAtPosition(messages.getCount() - 1)).getImageUrl()));
        assertEquals("http://127.0.0.1:1/board.jpg", new JSONObject(lastRequest("POST", "meet/send_message").body).getString("image_url"));
    }

    @Test
    public void backOnTheRoomsNotificationSettingsReturnsToTheRoom() {
        View room = openChessClub();
        room.findViewById(R.id.chatroom_more_button).performClick();
        ListView actions = (ListView) room.findViewById(R.id.chatroom_more_overflow);
        actions.performItemClick(actions.getChildAt(3), 3, 3);
        AppDriver.idle();
        assertTrue(AppDriver.fragmentIn(activity, R.id.overlay_placeholder) instanceof NotificationSettingsFragment);

        activity.onBackPressed();
        AppDriver.idle();
        assertSame(FragmentManagerHelper.chatroomFragment, AppDriver.fragmentIn(activity, R.id.overlay_placeholder));
    }

    @Test
    public void aJoiningMemberWhoIsListedAlreadyIsListedOnce() throws Exception {
        View room = openChessClub();
        final RecyclerView members = (RecyclerView) room.findViewById(R.id.view_members_popup);
        AppDriver.pusherEvent(activity, "private-meet-5", "update_members",
                "{\"room_id\": \"5\", \"user_id\": \"7\", \"is_joining\": 1, \"name\": \"Ada\", \"image_url\": \"\"}");
        AppDriver.pusherEvent(activity, "private-meet-5", "update_members",
                "{\"room_id\": \"5\", \"user_id\": \"14\", \"is_joining\": 1, \"name\": \"Di\", \"image_url\": \"\"}");
        // The add-member row, then Bo, Cy, Ada and Di.
        AppDriver.idleUntil(() -> members.getAdapter().getItemCount() >= 5);
        AppDriver.idle();
        assertEquals(5, members.getAdapter().getItemCount());
    }

    @Test
    public void decliningAnInviteThatTheServerRefusesShowsWhyAndKeepsTheRow() throws Exception {
        TestServer.reply("POST", "meet/reject_invite", 400, "{\"message\": \"Invite already answered\"}");
        ListView list = openRoomsTab();
        list.getChildAt(1).findViewById(R.id.decline_group_chat).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRequest("POST", "meet/reject_invite");
        waitForToast("Invite already answered");
        assertEquals("6", new JSONObject(lastRequest("POST", "meet/reject_invite").body).getString("room_id"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void sendingWhileOfflineKeepsTheTypedMessage() {
        View room = openChessClub();
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ((EditText) room.findViewById(R.id.textinput)).setText("blitz at noon?");
        room.findViewById(R.id.textSendButton).performClick();
        AppDriver.idle();
        assertEquals("No Internet Connection.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("blitz at noon?", ((EditText) room.findViewById(R.id.textinput)).getText().toString());
        assertNull(lastRequest("POST", "meet/send_message"));
    }

    /** Shows the member picker of room 5 with the given server reply and waits for its list. */
    private View openMemberPicker(String availableUsers) {
        TestServer.reply("GET", "meet/get_available_users", 200, availableUsers);
        activity = AppDriver.startSignedIn();
        FragmentManagerHelper.showMixer(activity, "5");
        AppDriver.idleUntil(() -> FragmentManagerHelper.mixerFragment.getView() != null
                && findText(FragmentManagerHelper.mixerFragment.getView(), "Invites remaining: 5") != null);
        return FragmentManagerHelper.mixerFragment.getView();
    }

    @Test
    public void typingASearchBeforeTheMemberListArrivesIsKept() {
        TestServer.reply("GET", "meet/get_available_users", 500, "{}");
        activity = AppDriver.startSignedIn();
        FragmentManagerHelper.showMixer(activity, "5");
        waitForRequest("GET", "meet/get_available_users");
        AppDriver.idle();
        EditText search = (EditText) FragmentManagerHelper.mixerFragment.getView().findViewById(R.id.search_mutuals_edit_text);
        search.setText("De");
        AppDriver.idle();
        assertEquals("De", search.getText().toString());
    }

    @Test
    public void aUserInBothListsIsInvitedOnceAndATapInTheOtherListTakesThemOut() {
        View picker = openMemberPicker("{\"all_users\": [{\"user_id\": \"21\", \"name\": \"Dee\"}, {\"user_id\": \"22\", \"name\": \"Eve\"}],"
                + " \"suggested_users\": [{\"user_id\": \"21\", \"name\": \"Dee\"}], \"remaining_invites\": \"5\"}");
        RecyclerView users = (RecyclerView) picker.findViewById(R.id.mutuals_recycler_view);
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_view).performClick();
        assertNotNull(findText(picker, "Invites remaining: 4"));
        picker.findViewById(R.id.header_switch).performClick();
        AppDriver.idle();
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_view).performClick();
        AppDriver.idle();
        assertNotNull(findText(picker, "Invites remaining: 5"));
        assertTrue(FragmentManagerHelper.mixerFragment.getSelectedMembers().isEmpty());
    }

    @Test
    public void viewOnAChatRoomFriendRequestWithNoRoomOpenClosesThePrompt() throws Exception {
        JSONObject vital = AppDriver.vital();
        vital.put("local_rooms", new JSONObject(AppDriver.fixture("chat_rooms.json")).getJSONArray("local_rooms"));
        activity = AppDriver.startSignedInWithVital(vital.toString());
        final AlertDialog signInPrompt = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.pusherEvent(activity, "private-chat-rooms-inbox-7", "other_user_revealed",
                "{\"room_id\": \"5\", \"other_user_pseudo_id\": \"Owl\", \"other_user_avatar_name\": \"owl\","
                        + " \"other_user_avatar_url\": \"http://127.0.0.1:1/owl.png\"}");
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != signInPrompt);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have a new ChatRooms friend request!", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(prompt.isShowing());
    }
}
