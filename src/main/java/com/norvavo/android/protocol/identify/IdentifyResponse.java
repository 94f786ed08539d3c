/*
 * Models an identify reply (result status, client configuration, users and splash message) and
 * writes it out as a JSON string; the fields have package access, and only users and message have
 * getters.
 */
package com.norvavo.android.protocol.identify;

import com.norvavo.android.details.User;
import com.norvavo.android.logic.IdentifyResult;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.protocol.model.ClientConfig;
import com.norvavo.android.protocol.model.SplashMessage;

import java.util.List;

import org.json.JSONObject;

public class IdentifyResponse {
    public static final String TAG = IdentifyResponse.class.getSimpleName();

    IdentifyResult status;

    ClientConfig bootstrap;

    List<User> users;

    SplashMessage message;

    public List<User> getUsers() {
        return users;
    }

    public SplashMessage getMessage() {
        return message;
    }

    /**
     * Calls methods on status, bootstrap and message, so all three must be set before this runs;
     * each nested object is written by its own toJson.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        JsonPuts.put(json, "status", status.toString());
        JsonPuts.put(json, "bootstrap", bootstrap.toJson());
        JsonPuts.put(json, "users", User.toJsonArray(users));
        JsonPuts.put(json, "message", message.toJson());
        return json.toString();
    }
}
