/*
 * Holds one private message, built either from a server JSON object or from explicit values. The
 * id, sender and datetime can be replaced later through setters.
 */
package net.selvebex.selvebex.framework;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class PrivateMessage
{
    private final String tag = "PrivateMessage";

    private String id;
    private String senderId;

    private String lowerUserId;
    private String higherUserId;

    private String messageContent;
    private String imageUrl;
    private String status;
    private String datetime;
    /**
     * Never read from JSON. It starts false and changes only through setRead, apart from the raw
     * status string.
     */
    private boolean read = false;

    public PrivateMessage(JSONObject jsonObject)
    {
        try {
            id = jsonObject.getString("id");
            // The sender may arrive under sender_id or, failing that, under sender. If both are
            // missing, the outer catch ends parsing.
            try {
                senderId = jsonObject.getString("sender_id");
            }
            catch (Exception ex) {
                senderId = jsonObject.getString("sender");
            }

            // Both ids share one try. If lower_user_id is present but higher_user_id is not,
            // lowerUserId is kept and higherUserId stays null.
            try {
                lowerUserId = jsonObject.getString("lower_user_id");
                higherUserId = jsonObject.getString("higher_user_id");
            }
            catch (Exception ignored) {}

            // image_url is optional; without it, imageUrl stays null and parsing continues.
            try {
                imageUrl = jsonObject.getString("image_url");
            }
            catch (Exception ignored) {}

            // These three keys are required. A missing one logs a warning and leaves that field
            // and every later one null.
            messageContent = jsonObject.getString("message_content");
            status = jsonObject.getString("status");
            datetime = jsonObject.getString("datetime");
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "json error");
        }
    }

    public PrivateMessage(String id, String senderId, String lowerUserId, String higherUserId, String messageContent,
                          String imageUrl, String status, String datetime)
    {
        this.id = id;
        this.senderId = senderId;

        this.lowerUserId = lowerUserId;
        this.higherUserId = higherUserId;

        this.messageContent = messageContent;
        this.imageUrl = imageUrl;
        this.status = status;
        this.datetime = datetime;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setId(String id)
    {
        this.id = id;
    }
    public void setRead (boolean read)
    {
        this.read = read;
    }

    public String getId()
    {
        return id;
    }
    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }
    public String getSenderId()
    {
        return senderId;
    }
    public void setDatetime(String datetime)
    {
        this.datetime = datetime;
    }
    public String getMessageContent()
    {
        return messageContent;
    }
    public String getDatetime()
    {
        return datetime;
    }
    public boolean isRead()
    {
        return read;
    }
}
