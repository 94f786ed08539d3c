package net.selvebex.selvebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The server-object parsing rules of the framework models. */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    private static final String COMPLIMENT = "{\"id\":31,\"html_content\":\"\",\"liked_by_user\":true,"
            + "\"num_likes\":4,\"time_elapsed\":\"2h\",\"type\":\"Compliment\",\"status\":\"approved\","
            + "\"is_anonymous\":\"1\",\"tagged_users\":[{\"user_id\":\"12\",\"full_name\":\"Bo Diaz\","
            + "\"user_img\":\"b.jpg\"}],"
            + "\"compliment\":\"Thanks to <a data-user-id=\\\"12\\\">Bo Diaz</a> for the notes!\"}";

    @Test
    public void aComplimentsMentionLinksBecomeNamesIdsAndOffsetsIntoThePlainText() throws Exception {
        Murmur murmur = new Murmur(new JSONObject(COMPLIMENT));

        assertEquals(Arrays.asList("12"), murmur.getMentionUserIds());
        assertEquals(Arrays.asList("Bo Diaz"), murmur.getMentionNames());
        String text = murmur.getText();
        int offset = murmur.getMentionOffsets().get(0);
        // MurmurAdapter shows each name at its offset followed by a space.
        assertEquals("Thanks to Bo Diaz for the notes!",
                text.substring(0, offset) + "Bo Diaz " + text.substring(offset));
        assertEquals(Arrays.asList("12"), murmur.getTaggedUserIds());
        assertEquals(true, murmur.isLikedByUser());
    }

    @Test
    public void aChitChatMessageNamesItsSenderUnderSender() throws Exception {
        PrivateMessage message = new PrivateMessage(new JSONObject("{\"id\":\"5\",\"sender\":\"admin\","
                + "\"message_content\":\"Say hi!\",\"status\":\"read\",\"datetime\":\"1700000000\"}"));

        assertEquals("admin", message.getSenderId());
        assertEquals("Say hi!", message.getMessageContent());
        assertEquals("1700000000", message.getDatetime());
    }

    @Test
    public void aChatRoomMentionAlertKeepsTheTextBeforeItsLinkAndReadsTheMessageInfo() throws Exception {
        Alert alert = new Alert(new JSONObject("{\"notif_id\":\"1\",\"from_id\":\"12\",\"post_id\":\"0\","
                + "\"type\":\"chat_room_mention\",\"icon_name\":\"mention\",\"is_mutual\":\"0\","
                + "\"message\":\"Bo mentioned you <a href='#'>in Chess</a>\",\"time_since\":\"5m\","
                + "\"batch_tag\":\"\",\"status\":\"read\",\"chat_room_message_info\":{\"sender_id\":\"12\","
                + "\"room_id\":\"r1\",\"room_name\":\"Chess\",\"room_icon_url\":\"c.png\","
                + "\"message_content\":\"@Ada play?\",\"sender_avatar_name\":\"Rook\","
                + "\"sender_avatar_url\":\"r.png\",\"message_upvotes\":2}}"));

        assertEquals(8, alert.getAlertType());
        assertEquals("Bo mentioned you ", alert.getMessage());
        assertEquals("5m", alert.getTimeSince());
        assertEquals("r1", alert.getRoomId());
        assertEquals("@Ada play?", alert.getMessageContent());
        assertEquals(2, alert.getMessageUpvotes());
    }

    @Test
    public void aChatRoomTextMessageWithoutAnImageUrlKeepsItsTextTimeAndLikes() throws Exception {
        ChatRoomMessage message = new ChatRoomMessage(new JSONObject("{\"message_id\":\"100\",\"sender_id\":\"12\","
                + "\"sender_name\":\"Bo\",\"sender_image_url\":\"b.jpg\",\"message_content\":\"Welcome\","
                + "\"datetime\":\"1700000000\",\"num_likes\":2,\"liked_by_user\":1}"));

        assertEquals("Welcome", message.getMessageContent());
        assertEquals("1700000000", message.getDatetime());
        assertEquals(2, message.getNumLikes());
        assertNull(message.getImageUrl());
    }
}
