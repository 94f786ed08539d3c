package com.norvavo.android.di;

import com.norvavo.android.Applause;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.login.LoginSession;
import com.norvavo.android.storage.ImageAttachment;
import com.norvavo.android.util.RandomSource;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Test support: the SDK's own object graph with a scripted server in place of OFFLINE_API.
 * Each queued answer is a LoginResponse, a JSONObject (packet reply) or null (ApiException).
 */
public class FakeApi implements ApiInterface {

    public final LinkedList<Object> answers = new LinkedList<Object>();
    /** "user/password" per login call, in order. */
    public final List<String> logins = new ArrayList<String>();
    public final List<String> packets = new ArrayList<String>();
    public final List<ImageAttachment> uploads = new ArrayList<ImageAttachment>();

    /** Installs a DefaultAppComponent whose getApiInterface() returns this fake. */
    public static FakeApi install() {
        final FakeApi api = new FakeApi();
        ApplauseConfig config = new ApplauseConfig();
        config.email = "tester@example.com";
        config.mode = Applause.Mode.QA;
        AppComponentHolder.component = new DefaultAppComponent(RuntimeEnvironment.getApplication(), config) {
            @Override
            public ApiInterface getApiInterface() {
                return api;
            }
        };
        return api;
    }

    public static LoginResponse response(LoginResponse.Status status, String key) {
        LoginResponse response = LoginResponse.createDefault();
        response.status = status;
        response.sessionKey = key;
        return response;
    }

    private synchronized Object next() throws ApiException {
        Object answer = answers.poll();
        if (answer == null) {
            throw new ApiException("scripted failure");
        }
        return answer;
    }

    @Override
    public synchronized LoginResponse login(LoginSession session, String user, String password) throws ApiException {
        logins.add(user + "/" + password);
        return (LoginResponse) next();
    }

    @Override
    public synchronized JSONObject fetchMessages(String state) throws ApiException {
        packets.add(state);
        return (JSONObject) next();
    }

    @Override
    public synchronized void uploadAttachment(ImageAttachment attachment, RandomSource.Marker marker) throws ApiException {
        uploads.add(attachment);
    }
}
