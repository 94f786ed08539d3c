package net.selvebex.selvebex.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.selvebex.selvebex.auxiliary.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connectivity check, session cookies and response reading shared by the request classes.
 */
public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The session cookies every signed-in request carries: the auth token and the user id, for
     * cookieDomain and its subdomains.
     */
    public static CookieStore createCookieStore(String authToken, String userId, String cookieDomain) {
        CookieStore store = new BasicCookieStore();
        store.addCookie(createCookie("auth_token", authToken, cookieDomain));
        store.addCookie(createCookie("user_id", userId, cookieDomain));
        return store;
    }

    private static BasicClientCookie createCookie(String name, String value, String cookieDomain) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(cookieDomain);
        cookie.setPath("/");
        // Without the domain attribute the cookie matches only the exact host, not subdomains.
        cookie.setAttribute(ClientCookie.DOMAIN_ATTR, cookieDomain);
        return cookie;
    }

    /**
     * The body as a UTF-8 string, or null when it can't be read.
     */
    public static String readEntity(HttpEntity entity) {
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (Exception e) {
            DebugLog.logWarning(TAG, "could not read response: " + e);
            return null;
        }
    }

    /**
     * The body as a JSON object, or null when it is empty or not a JSON object. Never throws.
     */
    public static JSONObject parseJson(String body) {
        if (body == null) return null;
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            DebugLog.logWarning(TAG, "response is not a json object");
            return null;
        }
    }

    /**
     * True when the likes list holds the user, as an id or as an object with that user_id.
     */
    public static boolean containsUserLike(int userId, JSONArray likes) {
        for (int i = 0; i < likes.length(); i++) {
            Object like = likes.opt(i);
            if (like instanceof JSONObject) {
                like = ((JSONObject) like).opt("user_id");
            }
            if (like != null && String.valueOf(like).equals(String.valueOf(userId))) {
                return true;
            }
        }
        return false;
    }
}
