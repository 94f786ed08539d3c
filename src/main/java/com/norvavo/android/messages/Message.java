package com.norvavo.android.messages;

import com.norvavo.android.protocol.JsonPayload;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.util.Protocol;
import com.norvavo.android.util.SystemUtils;

import org.json.JSONObject;

/**
 * Generic parent for all on-wire messages.
 *
 */
public abstract class Message implements JsonPayload  {
    /**
     * Unix seconds. It defaults to the creation time and can be overwritten before toJson.
     */
    private long timestamp;

    public Message() {
        timestamp = SystemUtils.currentUnixTimeSeconds();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject toJson() {
        // Every message goes on the wire as group, timestamp and data, where data is the subclass
        // payload.
        JSONObject out = new JSONObject();
        JsonPuts.put(out, "group", getGroup().label);
        JsonPuts.put(out, "timestamp", timestamp);
        JsonPuts.put(out, "data", getPayload());
        return out;
    }

    /**
     * Get the message group to which the virtual message belongs. Do note
     * message groups do not have to be in one-to-one relationship with core
     * packet groups, an obvious example being {@link Protocol.MC.MessageGroup#ISSUE} group
     * for crashes and issues.
     */
    public abstract Protocol.MC.MessageGroup getGroup();
    
    public abstract JSONObject getPayload();

    /**
     * Subclasses that carry attachments override this to return true.
     */
    public boolean requiresAttachments() {
        return false;
    }

}
