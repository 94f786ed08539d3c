/*
 * Contract for objects that serialize to a JSONObject, with a shared empty instance.
 */
package com.norvavo.android.protocol;

import org.json.JSONObject;

public interface JsonPayload {
    public static final JSONObject EMPTY = new JSONObject();

    public JSONObject toJson();
}
