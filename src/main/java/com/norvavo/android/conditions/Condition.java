package com.norvavo.android.conditions;

import com.norvavo.android.protocol.JsonPayload;

import org.json.JSONObject;

public interface Condition extends JsonPayload {

    Condition EMPTY2 = new Condition() {
        @Override
        public void refresh(){}

        @Override
        public JSONObject toJson() { return JsonPayload.EMPTY; }
    };

    /** Refreshes the data of the condition */
    void refresh();

}
