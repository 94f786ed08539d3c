package net.selvebex.selvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;
import net.selvebex.selvebex.ui.ChitChatBanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The messaging tab: private conversations and the anonymous ChitChat reached from its banner. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagingTest {

    private SelvebexMainActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
        AppDriver.giveMediaInfo(1000);
        TestServer.reply("GET", "private_messages/thread_list", 200, AppDriver.fixture("chat_threads.json"));
        TestServer.reply("GET", "private_messages/conversation", 200, AppDriver.fixture("chat_pm_conversation.json"));
        TestServer.reply("POST", "private_messages/conversation/mark_as_read", 204, "");
        TestServer.reply("POST", "private_messages/is_typing", 200, "{}");
    }

    private ListView openMessagingTab() {
        activity = AppDriver.startSignedIn();
        activity.findViewById(R.id.messages_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.connections_list);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.findText(list, "Bo") != null;
            }
        });
        return list;
    }

    /** The list's row that shows the text. */
    private static View rowWithText(ListView list, String text) {
        View row = (View) AppDriver.findText(list, text).getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    private View openConversationWithBo() {
        ListView list = openMessagingTab();
        View row = rowWithText(list, "Bo");
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = FragmentManagerHelper.privateMessagingFragment == null ? null
                        : FragmentManagerHelper.privateMessagingFragment.getView();
                return view != null && AppDriver.findText(view, "See you at chess") != null;
            }
        });
        return FragmentManagerHelper.privateMessagingFragment.getView();
    }

    @Test
    public void theMessagingTabListsTheThreadsWithTheirPreviews() {
        ListView list = openMessagingTab();
        View row = rowWithText(list, "See you at chess");
        assertEquals(View.VISIBLE, row.findViewById(R.id.messaging_unread_marker).getVisibility());
    }

    @Test
    public void tappingAThreadOpensTheConversationWithThatUser() {
        View conversation = openConversationWithBo();
        assertNotNull(AppDriver.findText(conversation, "Bring the clock"));
        // The message rows carry no chat-room author label.
        assertNull(AppDriver.findText(conversation, "Message author"));
        assertTrue(TestServer.lastRequest("GET", "private_messages/conversation").path.contains("to_id=12"));
    }

    @Test
    public void sendingAPrivateMessagePostsItToTheRecipient() throws Exception {
        TestServer.reply("POST", "private_messages", 201, "{\"datetime\": \"1700001000\"}");
        View conversation = openConversationWithBo();
        ((EditText) conversation.findViewById(R.id.textinput)).setText("On my way");
        conversation.findViewById(R.id.textSendButton).performClick();
        AppDriver.waitForRequest("POST", "private_messages");
        JSONObject sent = new JSONObject(TestServer.lastRequest("POST", "private_messages").body);
        assertEquals("12", sent.getString("to_id"));
        assertEquals("On my way", sent.getString("message_content"));
        ListView messages = (ListView) conversation.findViewById(R.id.messages_view);
        messages.setSelection(messages.getCount() - 1);
        AppDriver.idle();
        assertNotNull(AppDriver.findText(conversation, "On my way"));
    }

    @Test
    public void typingTellsTheServerOnceThatTheUserIsTyping() throws Exception {
        View conversation = openConversationWithBo();
        EditText input = (EditText) conversation.findViewById(R.id.textinput);
        input.setText("O");
        input.setText("On");
        AppDriver.waitForRequest("POST", "private_messages/is_typing");
        AppDriver.idle();
        int typingCalls = 0;
        for (TestServer.Request r : TestServer.requests()) {
            if (r.path.equals("/api/api.php/private_messages/is_typing")) {
                typingCalls++;
                JSONObject body = new JSONObject(r.body);
                assertEquals("12", body.getString("to_id"));
                assertTrue(body.get("is_on").toString(), body.get("is_on").toString().matches("1|true"));
            }
        }
        assertEquals(1, typingCalls);
    }

    /** The ChitChat banner at the top of the messaging tab. */
    private View banner() {
        return AppDriver.findView(activity.findViewById(R.id.connections_list).getRootView(), ChitChatBanner.class);
    }

    /** Signs in with the server reporting a running ChitChat, and opens the messaging tab. */
    private void startSignedInWhileChitChatting() {
        activity = AppDriver.startSignedInWithVital(AppDriver.fixture("vital.json").replace(
                "\"chitchat_status\": {\"status\": \"off\"}",
                "\"chitchat_status\": {\"status\": \"inChat\", \"other_user_school\": \"Other U\"}"));
        activity.findViewById(R.id.messages_button).performClick();
        AppDriver.idle();
    }

    @Test
    public void joiningTheChitChatQueueFromTheBannerStartsAChitChat() {
        TestServer.reply("POST", "random_chats", 201, "{}");
        openMessagingTab();
        banner().performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitForRequest("POST", "random_chats");
        AppDriver.idle();
        assertEquals(1, activity.pendingChitChatState);
        assertEquals(View.VISIBLE, banner().findViewById(R.id.chitchat_x).getVisibility());
    }

    /** Taps the open ChitChat banner and waits for the conversation; returns its view. */
    private View openRunningChitChat() {
        banner().performClick();
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = FragmentManagerHelper.chitChatFragment == null ? null : FragmentManagerHelper.chitChatFragment.getView();
                return view != null && AppDriver.findText(view, "nice") != null;
            }
        });
        return FragmentManagerHelper.chitChatFragment.getView();
    }

    @Test
    public void aRunningChitChatOpensFromTheBannerAndSendsMessages() throws Exception {
        TestServer.reply("GET", "random_chats/get_current_messages", 200, AppDriver.fixture("chat_chitchat_conversation.json"));
        TestServer.reply("POST", "random_chats/messages", 201, "{\"datetime\": \"1700001000\"}");
        TestServer.reply("POST", "random_chats/is_typing", 200, "{}");
        startSignedInWhileChitChatting();
        View chat = openRunningChitChat();
        assertTrue(TestServer.lastRequest("GET", "random_chats/get_current_messages").path.endsWith("earliest_message_id=-1"));

        ((EditText) chat.findViewById(R.id.textinput)).setText("me too");
        chat.findViewById(R.id.textSendButton).performClick();
        AppDriver.waitForRequest("POST", "random_chats/messages");
        assertEquals("me too", new JSONObject(TestServer.lastRequest("POST", "random_chats/messages").body)
                .getString("message_content"));
    }

    @Test
    public void theChitChatTutorialShowsOnceAndNextRequeuesTheBanner() {
        TestServer.reply("GET", "random_chats/get_current_messages", 200, AppDriver.fixture("chat_chitchat_conversation.json"));
        TestServer.reply("DELETE", "random_chats", 204, "");
        TestServer.reply("POST", "random_chats", 201, "{}");
        startSignedInWhileChitChatting();
        View chat = openRunningChitChat();
        assertTrue(activity.chitChatTutorial.isShown());
        for (int tap = 0; tap < 3; tap++) {
            activity.chitChatTutorial.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(activity.chitChatTutorial.isShown());
        chat.findViewById(R.id.messaging_back_button).performClick();
        chat = openRunningChitChat();
        assertFalse(activity.chitChatTutorial.isShown());

        chat.findViewById(R.id.chitchat_next_button).performClick();
        AppDriver.waitForRequest("POST", "random_chats");
        assertNotNull(AppDriver.findText(banner(), "Waiting to ChitChat"));
    }

    @Test
    public void theBannerStartsOverWhenTheChitChatPartnersRevealOrThePartnerLeaves() throws Exception {
        startSignedInWhileChitChatting();
        String inbox = "private-random-chat-inbox-7";
        AppDriver.pusherEvent(activity, inbox, "both_users_revealed", "{\"name\": \"Bo Li\", \"user_id\": \"12\", \"picture\": \"\"}");
        AppDriver.idleUntil(() -> AppDriver.findText(banner(), "Start a ChitChat!") != null);
        AppDriver.pusherEvent(activity, inbox, "start_conversation", "{\"message\": \"Say hi!\", \"other_user_school\": \"Other U\","
                + " \"prompt\": {\"message_content\": \"Best class?\", \"datetime\": \"1700000000\"}}");
        AppDriver.idleUntil(() -> AppDriver.findText(banner(), "Continue ChitChat") != null);
        AppDriver.pusherEvent(activity, inbox, "end_conversation", "{}");
        AppDriver.idleUntil(() -> AppDriver.findText(banner(), "Start a ChitChat!") != null);
        assertEquals(0, activity.pendingChitChatState);
    }

    @Test
    public void endingARunningChitChatFromTheBannerDeletesIt() {
        TestServer.reply("DELETE", "random_chats", 204, "");
        startSignedInWhileChitChatting();
        banner().findViewById(R.id.chitchat_x).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForRequest("DELETE", "random_chats");
        AppDriver.idle();
        assertEquals(0, activity.pendingChitChatState);
    }

    @Test
    public void chatNowOnAPairedChitChatShowsTheAdminPrompt() throws Exception {
        TestServer.reply("GET", "random_chats/get_current_messages", 200, AppDriver.fixture("chat_chitchat_conversation.json"));
        openMessagingTab();
        AppDriver.pusherEvent(activity, "private-random-chat-inbox-7", "start_conversation", "{\"message\": \"Say hi!\","
                + " \"other_user_school\": \"Other U\", \"prompt\": {\"message_content\": \"Best class?\", \"datetime\": \"1700000000\"}}");
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Say hi!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> FragmentManagerHelper.chitChatFragment != null && FragmentManagerHelper.chitChatFragment.getView() != null);
        AppDriver.idle();
        assertNotNull(AppDriver.findText(FragmentManagerHelper.chitChatFragment.getView(), "Best class?"));
    }
}
