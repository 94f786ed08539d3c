package com.norvavo.android.messages;

import com.norvavo.android.details.StackFrame;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

/**
 * Message to send a crash stack trace to an API.
 *
 */
public class CrashMessage extends TypedMessage {

    /**
     * Debug information sent with the crash, if any.
     */
    private StackFrame debugInfo;

    public CrashMessage() {
        super(Protocol.MC.MessageType.CRASH);

        debugInfo = null;
    }

    /**
     * Lets subclasses such as DebugMessage reuse the crash payload under their own type.
     */
    protected CrashMessage(Protocol.MC.MessageType type) {
        super(type);
    }

    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.ISSUE;
    }

    @Override
    public JSONObject getPayload() {
        JSONObject data = super.getPayload();
        // "debug_info" is sent only when debugInfo is non-null.
        if (debugInfo != null) {
            JsonPuts.put(data, "debug_info", debugInfo.toJson());
        }
        return data;
    }
}
