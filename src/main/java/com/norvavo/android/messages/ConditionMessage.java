/*
 * Wraps a condition event's JSON as a CONDITION-group message; the object is returned unchanged,
 * and BaseClient.handleCondition sets the timestamp before sending.
 */
package com.norvavo.android.messages;

import com.norvavo.android.util.Protocol;

import org.json.JSONObject;

public class ConditionMessage extends Message {

    private JSONObject data;

    public ConditionMessage(JSONObject data) {
        this.data = data;
    }

    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.CONDITION;
    }

    @Override
    public JSONObject getPayload() {
        return data;
    }

}
