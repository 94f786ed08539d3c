/*
 * Describes one conversation row: the other user's basic details, the last message preview, its
 * read state and three relationship counts. It is built either from JSON or from explicit values.
 * Muting is set only after construction and changes the preview text the getter returns.
 */
package net.selvebex.selvebex.framework;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class UserFriendsiesPreview
{
    private final String tag = "UserFriendsies";
    private String userId;

    private String imageUrl;

    private String firstName;
    private String school;

    private String messagePreview;

    private boolean userSent;
    private boolean previewUnread;

    private int friends;
    private int dates;
    private int hookups;

    // This field changes the message preview when set to true.

    private boolean muted;

    /**
     * previewUnread and muted are reset before the try, so a parse failure leaves both false. Any
     * missing key stops parsing and leaves later fields at their defaults.
     */
    public UserFriendsiesPreview(JSONObject jsonObject)
    {
        previewUnread = false;
        muted = false;

        try {
            userId = jsonObject.getString("user_id");

            imageUrl = jsonObject.getString("image_url");

            firstName = jsonObject.getString("first_name");
            school = jsonObject.getString("school");

            // Read with getBoolean, unlike the string and integer flags used in the other classes.
            userSent = jsonObject.getBoolean("user_sent");
            messagePreview = jsonObject.getString("message_preview");

            // Only a status of exactly "unread" sets the flag; any other value leaves it false.
            if (jsonObject.getString("preview_status") != null)
                previewUnread = jsonObject.getString("preview_status").equals("unread");

            // The counts come from the nested friendsies object, whose keys are friends, date and
            // hookup.
            JSONObject friendsies = jsonObject.getJSONObject("friendsies");
            friends = friendsies.getInt("friends");
            dates = friendsies.getInt("date");
            hookups = friendsies.getInt("hookup");
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "error retrieving friendsies from json");
        }
    }

    /**
     * Takes every value directly without parsing; muted starts false here as well.
     */
    public UserFriendsiesPreview(String userId,
                                String imageUrl,
                                String firstName,
                                String school,
                                boolean userSent,
                                String messagePreview,
                                boolean previewUnread,
                                int friends,
                                int dates,
                                int hookups)
    {
        this.previewUnread = false;
        muted = false;

        this.userId = userId;
        this.imageUrl = imageUrl;
        this.firstName = firstName;
        this.school = school;
        this.userSent = userSent;
        this.messagePreview = messagePreview;
        this.previewUnread = previewUnread;
        this.friends = friends;
        this.dates = dates;
        this.hookups = hookups;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setMuted(boolean muted)
    {
        this.muted = muted;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getSchool()
    {
        return school;
    }

    /**
     * While muted, returns a fixed notice instead of the stored preview. The stored text is kept
     * and is returned again after setMuted(false).
     */
    public String getMessagePreview()
    {
        if (!muted)
            return messagePreview;
        else
            return "This conversation is muted";

    }

    public boolean isPreviewUnread()
    {
        return previewUnread;
    }

    public int getFriends()
    {
        return friends;
    }
    public int getDates()
    {
        return dates;
    }
    public int getHookups()
    {
        return hookups;
    }
}
