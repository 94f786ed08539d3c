package com.norvavo.android.protocol.identify;

import com.norvavo.android.details.User;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.logic.IdentifyResult;
import com.norvavo.android.protocol.HttpApi;
import com.norvavo.android.protocol.model.ClientConfig;
import com.norvavo.android.protocol.model.SplashMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the SDK's server (HttpApi.server()) who may test this app: a POST to
 * device/identify with the tester's email, answered in the shape IdentifyResponse.toJson writes.
 */
public class IdentifyReader {
    private static final String TAG = IdentifyReader.class.getSimpleName();

    /**
     * Any failure (no network, a status other than 200, an unreadable reply) gives OFFLINE, with
     * the default bootstrap, no users and an empty splash message.
     */
    public static IdentifyResponse read(String email) {
        IdentifyResponse response = new IdentifyResponse();
        response.status = IdentifyResult.OFFLINE;
        response.bootstrap = ClientConfig.createDefault();
        response.users = new ArrayList<User>();
        response.message = new SplashMessage();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(
                    HttpApi.server() + "/device/identify").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(new JSONObject().put("email", email == null ? "" : email).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (connection.getResponseCode() == 200) {
                Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
                JSONObject json;
                try {
                    json = new JSONObject(scanner.useDelimiter("\\A").next());
                } finally {
                    scanner.close();
                }
                JSONArray users = json.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    response.users.add(User.fromJson(users.getJSONObject(i)));
                }
                response.bootstrap = ClientConfig.fromJson(json.getJSONObject("bootstrap"));
                response.message = SplashMessage.fromJson(json.optJSONObject("message"));
                response.status = IdentifyResult.valueOf(json.getString("status"));
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "Could not identify: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
}
