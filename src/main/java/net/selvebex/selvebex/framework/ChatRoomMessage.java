/*
 * Holds one chat room message, built either from a server JSON object or from stored values passed
 * field by field. The JSON path keeps the whole payload as text for toString. The setters change
 * the like count and like state in place.
 */
package net.selvebex.selvebex.framework;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class ChatRoomMessage
{
    private final String tag = "ChatRoomMessage";

    private String messageId;
    private String senderId;
    private String senderName;
    private String senderImageUrl;
    private String senderAvatarName;

    private String messageContent;
    private String imageUrl;

    private int numLikes;
    private boolean likedByUser;

    private String datetime;

    /**
     * Only the field-by-field constructor sets this; the JSON constructor leaves it false.
     */
    private boolean hidden;

    private String rawJson;
    public boolean flagged = false;

    public ChatRoomMessage(JSONObject jsonObject)
    {
        try {
            DebugLog.logInfo(tag, jsonObject.toString());
            // Captured before any key is read, so toString still shows the full payload when a
            // later key is missing and parsing stops.
            rawJson = jsonObject.toString();

            messageId = jsonObject.getString("message_id");
            senderId = jsonObject.getString("sender_id");
            senderName = jsonObject.getString("sender_name");
            senderImageUrl = jsonObject.getString("sender_image_url");

            // Optional: a text message carries no image_url, and the fields below are still read.
            imageUrl = jsonObject.optString("image_url", null);

            messageContent = jsonObject.getString("message_content");

            datetime = jsonObject.getString("datetime");

            numLikes = jsonObject.getInt("num_likes");
            // liked_by_user is an integer flag, and only 1 means the current user liked the
            // message.
            likedByUser = jsonObject.getInt("liked_by_user") == 1;
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "json error");
        }
    }

    /**
     * Restores a message from separate values without any parsing. Unlike the JSON path, it also
     * sets senderAvatarName and hidden.
     */
    public ChatRoomMessage(String messageId, String senderId, String senderName, String senderImageUrl,
                           String senderAvatarName, String messageContent, String imageUrl,
                           int numLikes, boolean likedByUser,
                           boolean hidden, String rawJson, String datetime)
    {
        this.messageId = messageId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderImageUrl = senderImageUrl;
        this.senderAvatarName = senderAvatarName;
        this.messageContent = messageContent;
        this.imageUrl = imageUrl;
        this.numLikes = numLikes;
        this.likedByUser = likedByUser;
        this.hidden = hidden;
        this.rawJson = rawJson;

        this.datetime = datetime;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * Changes the like state in memory only. rawJson keeps its original counts, so toString does
     * not show these changes.
     */
    public void setNumLikes(int numLikes)
    {
        this.numLikes = numLikes;
    }
    public void setLikedByUser(boolean likedByUser)
    {
        this.likedByUser = likedByUser;
    }

    public String getMessageId()
    {
        return messageId;
    }
    public String getSenderId()
    {
        return senderId;
    }
    public String getSenderName()
    {
        return senderName;
    }
    public String getSenderImageUrl()
    {
        return senderImageUrl;
    }

    public String getMessageContent()
    {
        return messageContent;
    }

    public int getNumLikes()
    {
        return numLikes;
    }
    public boolean isLikedByUser()
    {
        return likedByUser;
    }

    /**
     * Calls equals on datetime, so datetime must be set. The literal text "null" is returned as
     * null, and any other value is returned unchanged.
     */
    public String getDatetime()
    {
        if (datetime.equals("null"))
            return null;
        return datetime;
    }

    @Override
    public String toString()
    {
        return "Selvebex Meet Message: " + rawJson;
    }
}
