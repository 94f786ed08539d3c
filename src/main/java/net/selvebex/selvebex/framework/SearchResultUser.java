/*
 * Wraps one user search result, parsed from JSON, as a name, school, avatar and id.
 */
package net.selvebex.selvebex.framework;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class SearchResultUser
{
    private final String tag = "SearchResultUser";

    private String name;
    private String school;
    private String avatar;
    private String id;

    /**
     * Reads the four keys in order inside one try. The first missing key logs a warning and leaves
     * that field and the rest null.
     */
    public SearchResultUser(JSONObject jsonObject)
    {
        try {
            name = jsonObject.getString("name");
            school = jsonObject.getString("school");
            avatar = jsonObject.getString("avatar");
            id = jsonObject.getString("id");
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "json error making user");
        }
    }

    public String getName()
    {
        return name;
    }

    public String getSchool()
    {
        return school;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getId()
    {
        return id;
    }
}
