/*
 * Builds a chat room summary from a server JSON object; getters expose only the id, the membership
 * flag and the channel name.
 */
package net.selvebex.selvebex.framework;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class ChatRoom
{
    private final String tag = "ChatRoom";

    private String roomId;
    private String roomName;
    private String roomIconUrl;

    private boolean member;

    private int numInChat;
    private int numUnreadMessages;
    private String channelName;

    private String timeSinceLastMessage;

    /**
     * Reads the keys in order inside one try. The first missing or mistyped key ends parsing with
     * a warning and leaves later fields null, 0 or false. is_member counts as true only when it
     * equals 1.
     */
    public ChatRoom(JSONObject jsonObject)
    {
        try {
            roomId = jsonObject.getString("room_id");
            roomName = jsonObject.getString("room_name");
            roomIconUrl = jsonObject.getString("room_icon_url");

            member = jsonObject.getInt("is_member") == 1;
            numInChat = jsonObject.getInt("num_in_chat");
            numUnreadMessages = jsonObject.getInt("num_unread_messages");
            channelName = jsonObject.getString("room_channel_name");

            timeSinceLastMessage = jsonObject.getString("time_since_last_message");
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "json error");
        }
    }

    public String getRoomId()
    {
        return roomId;
    }
    public boolean isMember()
    {
        return member;
    }
    public String getChannelName()
    {
        return channelName;
    }
}
