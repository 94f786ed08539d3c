/*
 * Holds one group chat room read from a server JSON object, and keeps that object so toString can
 * return it. The constructor reads the keys in a fixed order. A missing key or a value of the
 * wrong type ends parsing at that point and prints the stack trace, and the fields not yet read
 * keep their defaults (null, 0 or false).
 */
package net.selvebex.selvebex;

import org.json.JSONObject;

public class GroupChatRoom {
    private final String logTag = "SelvebexMeetGroupChat";
    private String roomId;
    private String roomName;
    private String roomIconUrl;
    public boolean isMember;
    private int numInChat;
    private int numUnreadMessages;
    private String channelName;
    private String timeSinceLastMessage;
    private String messagePreview;

    private JSONObject json;

    public GroupChatRoom(JSONObject json) {
        this.json = json;
        try {
            this.roomId = json.getString("room_id");
            this.roomName = json.getString("room_name");
            this.roomIconUrl = json.getString("room_icon_url");
            // is_member equal to 1 means membership; any other number means not a member.
            this.isMember = json.getInt("is_member") == 1;
            this.numInChat = json.getInt("num_in_chat");
            this.numUnreadMessages = json.getInt("num_unread_messages");
            this.channelName = json.getString("room_channel_name");
            this.timeSinceLastMessage = json.getString("time_since_last_message");
            this.messagePreview = json.getString("message_preview");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * numInChat is the only value with a setter, so the member count can change without parsing
     * the JSON again.
     */
    public void setNumInChat(int numInChat) {
        this.numInChat = numInChat;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomIconUrl() {
        return roomIconUrl;
    }

    public boolean isMember() {
        return isMember;
    }

    public int getNumInChat() {
        return numInChat;
    }

    public int getNumUnreadMessages() {
        return numUnreadMessages;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getTimeSinceLastMessage() {
        return timeSinceLastMessage;
    }

    public String getMessagePreview() {
        return messagePreview;
    }

    @Override
    public String toString() {
        // Returns the raw JSON this room was built from, not a summary of the parsed fields.
        return this.json.toString();
    }
}
