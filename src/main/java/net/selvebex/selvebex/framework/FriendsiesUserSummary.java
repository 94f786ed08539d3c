/*
 * Parses a user summary from a server JSON object into read-only fields: name, school, image and
 * three relationship counts.
 */
package net.selvebex.selvebex.framework;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class FriendsiesUserSummary
{
    private final String tag = "UserFriendsies";
    private String userId;

    private String imageUrl;

    private String firstName;
    private String lastName;
    private String school;

    private int friends;
    private int dates;
    private int hookups;

    /**
     * Every key is required and read in order inside one try. A failure logs a warning and leaves
     * the remaining fields null or 0.
     */
    public FriendsiesUserSummary(JSONObject jsonObject)
    {
        try {
            userId = jsonObject.getString("user_id");

            imageUrl = jsonObject.getString("image_url");

            firstName = jsonObject.getString("first_name");
            lastName = jsonObject.getString("last_name");
            school = jsonObject.getString("school");

            // The counts come from a nested friendsies object whose keys are friends, date and
            // hookup; the last two are singular and are stored as dates and hookups.
            JSONObject friendsies = jsonObject.getJSONObject("friendsies");
            friends = friendsies.getInt("friends");
            dates = friendsies.getInt("date");
            hookups = friendsies.getInt("hookup");
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "error retrieving friendsies from json");
        }
    }

    public String getUserId()
    {
        return userId;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getSchool()
    {
        return school;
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
