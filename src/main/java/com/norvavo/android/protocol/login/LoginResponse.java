package com.norvavo.android.protocol.login;

import com.norvavo.android.details.Session;
import com.norvavo.android.attachment.TestCycle;
import com.norvavo.android.protocol.model.ClientConfig;

import java.util.ArrayList;
import java.util.List;

public class LoginResponse {

    /**
     * UNKNOWN is the status createDefault gives.
     */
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
     * Fallback response. Every field is filled: UNKNOWN status, a key from
     * Session.newLocalSessionKey, the default config and an empty, mutable cycle list.
     */
    public static LoginResponse createDefault() {
        LoginResponse resp = new LoginResponse();
        resp.status = Status.UNKNOWN;
        resp.sessionKey = Session.newLocalSessionKey();
        resp.bootstrap = ClientConfig.createDefault();
        resp.testCycles = new ArrayList<>();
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

        // Each field is compared null-safely, so two nulls count as equal. Status is an enum, so
        // identity comparison is enough.
        return !(bootstrap != null ? !bootstrap.equals(that.bootstrap) : that.bootstrap != null)
                && !(sessionKey != null ? !sessionKey.equals(that.sessionKey) : that.sessionKey != null)
                && status == that.status
                && !(testCycles != null ? !testCycles.equals(that.testCycles) : that.testCycles != null);

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with 0 for null, so equal responses hash equally.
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
