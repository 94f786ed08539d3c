package net.selvebex.selvebex.framework;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;

/**
 * One member of a meet room, from the room's members list or from an update_members event. The
 * keys are the ones update_members carries: user_id, name and image_url.
 */
public class ChatMember
{
    private final String tag = "ChatMember";

    private String memberId;
    private String name;
    private String imageUrl;

    public ChatMember(String memberId, String name, String imageUrl)
    {
        this.memberId = memberId;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public ChatMember(JSONObject jsonObject)
    {
        try {
            memberId = jsonObject.getString("user_id");
            name = jsonObject.getString("name");
            imageUrl = jsonObject.getString("image_url");
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "json error making member");
        }
    }

    public String getMemberId()
    {
        return memberId;
    }

    public String getName()
    {
        return name;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }
}
