/*
 * Turns one notification record from a server JSON object into a flat value object that is read
 * through getters. The constructor reads the common keys, then maps the type string to an integer
 * code with parseAlertType. parseRevealed, parseRoomInfo and parseBatch each branch on that code,
 * so the type must be parsed before them. Optional sections sit in their own try blocks, so a
 * missing section only leaves its own fields at their defaults. A missing common key ends the
 * whole constructor with a warning and leaves every later field unset.
 */
package net.selvebex.selvebex.framework;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class Alert
{
    private final String tag = "Alert"; // used for logging

    private String notifId;
    private String fromId;
    private int alertType; // 0: friends, 1:date, 2:hookups, 3: murmur, 4: hint requests, etc
    private boolean mutual;
    private String iconName;
    private String message;
    private String timeSince;
    private boolean read;
    private String postId;
    /**
     * Becomes true only after hint_info is parsed without throwing; school can still be set
     * without it through the top-level fallback.
     */
    private boolean hasHintInfo = false;
    private String school;
    private String gender;
    private String year;
    /**
     * Filled from the parallel profile_slots and profile_slot_types arrays; it is created empty
     * just before hint parsing.
     */
    private List<SelvebexUser.DepartmentOrGroup> profileSlots;
    private String batchTag;
    private String taggedUserId;
    /**
     * Non-null only for the batch codes 0, 1, 2 and 11 once parseBatch has run; it is empty if
     * batch_list is absent.
     */
    private List<String> batchList;

    /**
     * Set only for code 13, from revealed.to_id.
     */
    private String revealedToId;

    private boolean roomEnabled;
    private String roomName;
    private String roomId;
    private String roomIconUrl;

    private String senderId;
    private String messageContent;

    private String senderAvatarName;
    private String senderAvatarUrl;

    private int messageUpvotes;

    private int numUsers;
    private String batchType;
    private String batchDescription;

    public Alert(JSONObject jsonObject)
    {
        try {
            notifId = jsonObject.getString("notif_id");
            fromId = jsonObject.getString("from_id");
            postId = jsonObject.getString("post_id");
            String type = jsonObject.getString("type");
            parseAlertType(type);
            iconName = jsonObject.getString("icon_name");
            // is_mutual arrives as a string, and only the exact text "1" counts as mutual.
            mutual = jsonObject.getString("is_mutual").equals("1");
            message = jsonObject.getString("message");
            // Keeps only the text before the first inline anchor of this form, so "X liked it <a
            // href='#'>see</a>" becomes "X liked it ". A message without such an anchor is kept
            // unchanged.
            if (message.indexOf("<a href='#'") != -1)
                message = message.substring(0, message.indexOf("<a href='#'"));
            timeSince = jsonObject.getString("time_since");
            batchTag = jsonObject.getString("batch_tag");

            String status = jsonObject.getString("status");
            // Only the exact status "read" marks the alert read; any other value counts as unread.
            read = status.equals("read");

            try {
                // Allocated before parsing, so the list is empty rather than null when hint_info
                // is missing or only partly parsed.
                profileSlots = new ArrayList<SelvebexUser.DepartmentOrGroup>();
                parseHintInfo(jsonObject.getJSONObject("hint_info"));
                hasHintInfo = true;
            }
            catch (Exception ignored) {
                // Without hint_info, a top-level school key is tried instead, and its absence is
                // ignored.
                try {
                    school = jsonObject.getString("school");
                }
                catch (Exception ex) {
                }
            }

            try {
                taggedUserId = jsonObject.getString("tagged_user_id");
            }
            catch (Exception ignored) { }

            // These three steps rely on alertType already being set. Each step swallows its own
            // errors, so a broken section does not stop the next one.
            parseRevealed(jsonObject);

            parseRoomInfo(jsonObject);

            parseBatch(jsonObject);
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "Constructor json error");
        }
    }

    /**
     * Maps the server type string to the integer code in alertType, using exact, case-sensitive
     * matches. An unrecognised string only logs a warning and leaves alertType at its default 0,
     * which is also the code for "friends". No string here maps to 12.
     */
    private void parseAlertType(String alertStr)
    {
        if (alertStr.equals("friends"))
            alertType = 0;
        else if (alertStr.equals("hookup"))
            alertType = 2;
        else if (alertStr.equals("date"))
            alertType = 1;
        else if (alertStr.equals("murmur"))
            alertType = 3;
        else if (alertStr.equals("hint_request"))
            alertType = 4;
        else if (alertStr.equals("authored_compliment_upvote"))
            alertType = 5;
        else if (alertStr.equals("tagged_compliment_upvote"))
            alertType = 6;
        else if (alertStr.equals("new_chat_room"))
            alertType = 7;
        else if (alertStr.equals("chat_room_mention"))
            alertType = 8;
        else if (alertStr.equals("chat_room_upvote"))
            alertType = 9;
        else if (alertStr.equals("chat_room_close"))
            alertType = 10;
        else if (alertStr.equals("similar_users"))
            alertType = 11;
        else if (alertStr.equals("revealed"))
            alertType = 13;
        else if (alertStr.equals("meet_invite"))
            alertType = 14;
        else if (alertStr.equals("meet_invitee_joined"))
            alertType = 15;
        else if (alertStr.equals("meet_other_user_revealed"))
            alertType = 16;
        else if (alertStr.equals("meet_mutual"))
            alertType = 17;
        else if (alertStr.equals("meet_message_upvoted"))
            alertType = 18;
        else if (alertStr.equals("meet_unread_messages"))
            alertType = 19;
        else if (alertStr.equals("meet_mention"))
            alertType = 20;

        else
            DebugLog.logWarning(tag, "Constructor received invalid type from json");
    }

    /**
     * Copies school, gender and year, each in its own try so that one missing key does not block
     * the others, and turns the literal text "null" into Java null. Entry i of profile_slots pairs
     * with entry i of profile_slot_types. A type of exactly "Department" marks a department and
     * any other type marks a group. If the type array is shorter, the loop throws at the first
     * missing index and keeps the slots already added.
     */
    private void parseHintInfo(JSONObject jsonObject)
    {
        DebugLog.logInfo(tag, "hint_info: " + jsonObject.toString());
        try {
            school = jsonObject.getString("school");
            if (school.equals("null"))
                school = null;
        }
        catch (Exception ignored) {}

        try {
            gender = jsonObject.getString("gender");
            if (gender.equals("null"))
                gender = null;
        }
        catch (Exception ignored) { }

        try {
            year = jsonObject.getString("year");
            if (year.equals("null"))
                year = null;
        }
        catch (Exception ignored) { }

        try {
            JSONArray catArray = jsonObject.getJSONArray("profile_slots");
            JSONArray typeArray = jsonObject.getJSONArray("profile_slot_types");

            for (int i = 0; i < catArray.length(); i++) {
                String slot = catArray.getString(i);
                String type = typeArray.getString(i);

                boolean isDepartment = type.equals("Department");
                SelvebexUser.DepartmentOrGroup dOrG =
                        new SelvebexUser.DepartmentOrGroup(isDepartment, slot);
                profileSlots.add(dOrG);
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * Reads revealed.to_id only for code 13. For any other type, or when the object is missing,
     * revealedToId stays null.
     */
    private void parseRevealed(JSONObject jsonObject)
    {
        try {
            if (alertType == 13) {
                JSONObject revealedObj = jsonObject.getJSONObject("revealed");
                revealedToId = revealedObj.getString("to_id");
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Codes 7 and 10 read room details from chat_room_info. Codes 8 and 9 read sender, room and
     * message details from chat_room_message_info. Both branches set roomId, roomName and
     * roomIconUrl. Fields are assigned in order, so a missing key leaves the earlier fields set
     * and the later ones at their defaults.
     */
    private void parseRoomInfo(JSONObject jsonObject)
    {
        try {
            if (alertType == 7 || alertType == 10) {
                JSONObject roomInfo = jsonObject.getJSONObject("chat_room_info");
                // enabled is an integer flag, and only 1 counts as enabled.
                roomEnabled = roomInfo.getInt("enabled") == 1;
                roomName = roomInfo.getString("room_name");
                roomIconUrl = roomInfo.getString("room_icon_url");
                roomId = roomInfo.getString("room_id");
            }
            else if (alertType == 8 || alertType == 9) {
                JSONObject messageInfo = jsonObject.getJSONObject("chat_room_message_info");

                senderId = messageInfo.getString("sender_id");
                roomId = messageInfo.getString("room_id");
                roomName = messageInfo.getString("room_name");
                roomIconUrl = messageInfo.getString("room_icon_url");
                messageContent = messageInfo.getString("message_content");
                senderAvatarName = messageInfo.getString("sender_avatar_name");
                senderAvatarUrl = messageInfo.getString("sender_avatar_url");
                messageUpvotes = messageInfo.getInt("message_upvotes");
            }
        }
        catch (Exception ignored) { }
    }

    private void parseBatch(JSONObject jsonObject)
    {
        try {
            if (alertType == 11 || alertType == 0 || alertType == 1 || alertType == 2) {
                // Allocated before batch_list is read, so a missing array leaves an empty list
                // rather than null.
                batchList = new LinkedList<String>();
                JSONArray batchArray = jsonObject.getJSONArray("batch_list");

                for (int i = 0; i < batchArray.length(); i++) {
                    batchList.add(batchArray.getString(i));
                }

                numUsers = jsonObject.getInt("num_users");
                // Reads the same top-level "type" key that the constructor already mapped to
                // alertType, and keeps its raw string.
                batchType = jsonObject.getString("type");
                batchDescription = jsonObject.getString("description");
            }
        }
        catch (Exception ignored) {}
    }

    public String getNotifId()
    {
        return notifId;
    }

    public String getFromId()
    {
        return fromId;
    }

    public int getAlertType()
    {
        return alertType;
    }

    public boolean isMutual()
    {
        return mutual;
    }

    public String getIconName()
    {
        return iconName;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTimeSince()
    {
        return timeSince;
    }

    public boolean isRead()
    {
        return read;
    }

    public String getGender()
    {
        return gender;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomIconUrl() {
        return roomIconUrl;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getSenderAvatarName() {
        return senderAvatarName;
    }

    public String getSenderAvatarUrl() {
        return senderAvatarUrl;
    }

    public int getMessageUpvotes() {
        return messageUpvotes;
    }

    public String getTaggedUserId() {
        return taggedUserId;
    }

    public List<String> getBatchList() {
        return batchList;
    }

    public String getBatchTag() {
        return batchTag;
    }
}
