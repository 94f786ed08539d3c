package com.norvavo.android.protocol;

import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.login.LoginSession;
import com.norvavo.android.storage.ImageAttachment;
import com.norvavo.android.util.RandomSource.Marker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server calls over HTTP: login and packets are JSON posted to server() plus the endpoint; an
 * image goes to the upload URL that the server handed out for it. A failed request, a reply other
 * than 2xx or one that is not JSON is an ApiException.
 */
public class HttpApi implements ApiInterface {

    /**
     * The server's address (scheme, host and port): the system property "norvavo.server", such as
     * a local server, or else the placeholder.
     */
    public static String server() {
        return System.getProperty("norvavo.server", "https://sdk.example");
    }

    /**
     * Sends {"session_key", "username", "password"}; the reply is read by LoginResponse.fromJson.
     */
    @Override
    public LoginResponse login(LoginSession session, String username, String password) throws ApiException {
        JSONObject request = new JSONObject();
        JsonPuts.put(request, "session_key", session.getSessionKey());
        JsonPuts.put(request, "username", username);
        JsonPuts.put(request, "password", password);
        return LoginResponse.fromJson(postJson(server() + "/device/login", request.toString()));
    }

    /**
     * Sends one stored packet ({"session_key", "messages"}); the reply holds "status" and
     * "upload_urls".
     */
    @Override
    public JSONObject fetchMessages(String state) throws ApiException {
        return postJson(server() + "/device/messages", state);
    }

    /**
     * Posts the merged file to its uploadUrl (under api/v2/attachments/upload/). The marker, the
     * batch's UploadProgress, takes no reports.
     */
    @Override
    public void uploadAttachment(ImageAttachment attachment, Marker marker) throws ApiException {
        File file = new File(attachment.mergedPath);
        try {
            post(attachment.uploadUrl, new FileInputStream(file), file.length(),
                    file.getName().endsWith(".mp4") ? "video/mp4" : "image/png");
        } catch (IOException e) {
            throw failure(attachment.uploadUrl, e);
        }
    }

    private static JSONObject postJson(String url, String body) throws ApiException {
        try {
            byte[] bytes = body.getBytes("UTF-8");
            return new JSONObject(post(url, new ByteArrayInputStream(bytes), bytes.length, "application/json"));
        } catch (IOException e) {
            throw failure(url, e);
        } catch (JSONException e) {
            throw new ApiException(url + ": " + e.getMessage());
        }
    }

    /**
     * Posts the body and returns the reply's text; closes the body.
     */
    private static String post(String url, InputStream body, long length, String type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", type);
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = connection.getOutputStream();
            copy(body, out);
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                throw new ApiException(url + ": HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(connection.getInputStream(), reply);
            return reply.toString("UTF-8");
        } finally {
            body.close();
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    private static ApiException failure(String url, IOException e) {
        return e instanceof ApiException ? (ApiException) e : new ApiException(url + ": " + e);
    }
}
