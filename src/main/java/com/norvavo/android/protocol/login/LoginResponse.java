/*
 * Models the login reply: a status, session key, client configuration and test cycles.
 * createDefault builds a fully populated fallback, and fromJson starts from it and overwrites only
 * what the JSON supplies, so missing keys never leave a field null. equals, hashCode and toString
 * cover all four public fields and tolerate nulls, since the fields are public and can be
 * reassigned.
 */
package com.norvavo.android.protocol.login;

import com.norvavo.android.details.Session;
import com.norvavo.android.attachment.TestCycle;
import com.norvavo.android.protocol.model.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResponse {

    public enum Status {
        OK, BAD_REQUEST, BAD_CREDENTIALS, BAD_APPLICATION, BAD_MODE, BAD_LIBRARY,
        BAD_ENVIRONMENT, APPLICATION_INACTIVE, TOO_MANY_DEVICES, BAD_CONDITION, BAD_TIMESTAMP,
        INTERNAL_ERROR, API_EXCEPTION, UNKNOWN
    }

    public Status status;

    public String sessionKey;

    public ClientConfig bootstrap;

    public List<TestCycle> testCycles;

    /**
     * Status starts as UNKNOWN and the session key comes from Session.newLocalSessionKey, so a
     * response never filled from the server still carries a locally made key.
     */
    public static LoginResponse createDefault() {
        LoginResponse resp = new LoginResponse();
        resp.status = Status.UNKNOWN;
        resp.sessionKey = Session.newLocalSessionKey();
        resp.bootstrap = ClientConfig.createDefault();
        resp.testCycles = new ArrayList<>();
        return resp;
    }

    /**
     * Reads a device/login reply: "status", "session_key", "bootstrap" (as ClientConfig.toJson
     * writes it) and "test_cycles" ([{"id", "name"}]). What is missing keeps createDefault's value;
     * a status this enum lacks reads as UNKNOWN.
     */
    public static LoginResponse fromJson(JSONObject json) {
        LoginResponse resp = createDefault();
        // When "status" is absent no constant matches, leaving UNKNOWN; a value such as "BAD_MODE"
        // matches only by its exact, case-sensitive name.
        for (Status status : Status.values()) {
            if (status.name().equals(json.optString("status"))) {
                resp.status = status;
            }
        }
        resp.sessionKey = json.optString("session_key", resp.sessionKey);
        JSONObject bootstrap = json.optJSONObject("bootstrap");
        if (bootstrap != null) {
            resp.bootstrap = ClientConfig.fromJson(bootstrap);
        }
        // The null check sits in the loop condition, so a missing "test_cycles" leaves
        // createDefault's empty list; entries are appended in array order.
        JSONArray cycles = json.optJSONArray("test_cycles");
        for (int i = 0; cycles != null && i < cycles.length(); i++) {
            resp.testCycles.add(TestCycle.fromJson(cycles.optJSONObject(i)));
        }
        return resp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LoginResponse that = (LoginResponse) o;

        // Each object field is equal when both sides are null or equals holds; status is an enum,
        // so identity comparison is enough.
        return !(bootstrap != null ? !bootstrap.equals(that.bootstrap) : that.bootstrap != null)
                && !(sessionKey != null ? !sessionKey.equals(that.sessionKey) : that.sessionKey != null)
                && status == that.status
                && !(testCycles != null ? !testCycles.equals(that.testCycles) : that.testCycles != null);

    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, multiplying by 31 at each step and
        // using 0 for a null.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (sessionKey != null ? sessionKey.hashCode() : 0);
        result = 31 * result + (bootstrap != null ? bootstrap.hashCode() : 0);
        result = 31 * result + (testCycles != null ? testCycles.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "status=" + status +
                ", sessionKey='" + sessionKey + '\'' +
                ", bootstrap=" + bootstrap +
                ", testCycles=" + testCycles +
                '}';
    }
}
