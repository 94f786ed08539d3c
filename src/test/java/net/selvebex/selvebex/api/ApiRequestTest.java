package net.selvebex.selvebex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The request layer: SelvebexServerCalls builders through ApiRequest to the local server. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /** Records what the app's callback is told, in order. */
    static class Recorder extends JsonCallback {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        volatile JSONObject json;
        volatile int status = -1;
        volatile boolean partialOnMainThread;

        @Override
        public void onPartialResponse(JSONObject json, int statusCode, String... headers) {
            partialOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            calls.add("partial " + statusCode);
        }

        @Override
        public void onResponse(JSONObject json, int statusCode, String... headers) {
            this.json = json;
            calls.add("response " + statusCode);
            status = statusCode;
        }

        void await() {
            AppDriver.idleUntil(() -> status != -1);
        }
    }

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void aPostSendsItsJsonBodyWithTheSessionCookiesAndHandsTheReplyOnTwice() throws Exception {
        TestServer.reply("POST", "deactivate", 202, "{\"message\":\"Account deactivated.\"}");
        Recorder callback = new Recorder();

        SelvebexServerCalls.deleteAccount("token-9", "9", "too busy", callback);
        callback.await();

        TestServer.Request sent = TestServer.requests().get(0);
        assertEquals("POST", sent.method);
        assertEquals("/api/api.php/deactivate", sent.path);
        assertEquals("too busy", new JSONObject(sent.body).getString("comments"));
        assertTrue(sent.cookies, sent.cookies.contains("auth_token=token-9"));
        assertTrue(sent.cookies, sent.cookies.contains("user_id=9"));
        assertEquals(Arrays.asList("partial 202", "response 202"), callback.calls);
        assertFalse(callback.partialOnMainThread);
        assertEquals("Account deactivated.", callback.json.getString("message"));
    }

    @Test
    public void methodCodesOneTwoThreeSendDeleteGetAndPutAndNoContentGivesNoJson() throws Exception {
        TestServer.reply("DELETE", "sessions/9", 204, "");
        TestServer.reply("GET", "mystery_match/status", 200, "{\"is_enabled\":1}");
        TestServer.reply("PUT", "user/location", 204, "");
        Recorder delete = new Recorder();
        Recorder get = new Recorder();
        Recorder put = new Recorder();

        SelvebexServerCalls.logout("token-9", "9", delete);
        delete.await();
        SelvebexServerCalls.getMysteryMatchStatus("token-9", "9", get);
        get.await();
        SelvebexServerCalls.updateLocation("token-9", "9", "42.36", "-71.06", put);
        put.await();

        List<TestServer.Request> sent = TestServer.requests();
        assertEquals("DELETE /api/api.php/sessions/9", sent.get(0).method + " " + sent.get(0).path);
        assertEquals("GET /api/api.php/mystery_match/status", sent.get(1).method + " " + sent.get(1).path);
        assertEquals("PUT /api/api.php/user/location", sent.get(2).method + " " + sent.get(2).path);
        assertEquals("42.36", new JSONObject(sent.get(2).body).getString("latitude"));
        assertEquals("-71.06", new JSONObject(sent.get(2).body).getString("longitude"));
        assertTrue(sent.get(0).cookies, sent.get(0).cookies.contains("auth_token=token-9"));
        assertEquals(1, get.json.getInt("is_enabled"));
        assertEquals(Arrays.asList("response 204"), put.calls); // no content: no body, no json
        assertNull(put.json);
    }

    @Test
    public void aClientErrorStillHandsTheServersBodyToTheCaller() throws Exception {
        TestServer.reply("POST", "meet/create_room", 400, "{\"message\":\"That name is taken.\"}");
        Recorder callback = new Recorder();

        SelvebexServerCalls.createRoom("token-9", "9", "Chess", callback);
        callback.await();

        assertEquals(400, callback.status);
        assertEquals("That name is taken.", callback.json.getString("message"));
    }
}
