package com.norvavo.android.messages;

import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

/**
 * Debug log message with a tag and a level.
 *
 */
public class DebugMessage extends CrashMessage {

    private String tag;

    /**
     * Debug level of this logging statement.
     */
    private Protocol.MC.LogLevel level;

    public DebugMessage() {
        super(Protocol.MC.MessageType.DEBUG);
    }

    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.LOG;
    }

    @Override
    public JSONObject getPayload() {
        // Adds tag and level to the crash fields, so debugInfo still goes out when it is set.
        JSONObject data = super.getPayload();
        JsonPuts.put(data, "tag", tag);
        // level has no default and may still be unset when the payload is built.
        JsonPuts.put(data, "level", level == null ? null : level.label);
        return data;
    }

}
