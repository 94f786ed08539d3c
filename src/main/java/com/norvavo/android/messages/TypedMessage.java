package com.norvavo.android.messages;

import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

/**
 * Logging message -- debug, crash or other.
 *
 */
public abstract class TypedMessage extends Message {

    /**
     * Event type that distinguishes this message.
     */
    protected Protocol.MC.MessageType type;

    /**
     * Event as a human-readable message.
     */
    protected String message;

    public TypedMessage(Protocol.MC.MessageType type) {
        super();
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public JSONObject getPayload() {
        // Each call builds a new object, so subclasses add their fields to a fresh result.
        JSONObject out = new JSONObject();
        JsonPuts.put(out, "type", type.toString());
        JsonPuts.put(out, "message", message);
        return out;
    }

}
