/*
 * Holds a splash message's content, hash and URL, converts it to and from JSON, and persists that
 * JSON in private shared preferences. Every instance, including those made by fromJson and load,
 * gets its Context injected from AppComponentHolder in the constructor, so that component must be
 * ready before any instance is created. load reads the stored JSON back, and save writes the
 * current fields over it under the same preferences file and key.
 */
package com.norvavo.android.protocol.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.JsonPuts;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Description of a splash message.
*/
public class SplashMessage {

    public String content = "";
    public String hash = "";
    public String url = "";

    @Inject
    Context context;

    SharedPreferences preferences;

    /**
     * A null argument or missing keys leave the fields at their empty-string defaults.
     */
    public static SplashMessage fromJson(JSONObject json) {
        SplashMessage message = new SplashMessage();
        if (json != null) {
            message.content = json.optString("content", "");
            message.hash = json.optString("hash", "");
            message.url = json.optString("url", "");
        }
        return message;
    }

    /**
     * If nothing is stored, or the stored text fails to parse as JSON, this returns a blank
     * message instead of throwing.
     */
    public static SplashMessage load() {
        SharedPreferences sp =
                AppComponentHolder.get().getContext().getSharedPreferences("ApplauseSplash", Context.MODE_PRIVATE);
        String json = sp.getString("ApplauseSplash", null);
        SplashMessage message;
        if (TextUtils.isEmpty(json)) {
            message = new SplashMessage();
        } else {
            try {
                message = fromJson(new JSONObject(json));
            } catch (JSONException ignore) {
                message = new SplashMessage();
            }
        }
        return message;
    }

    public SplashMessage() {
        AppComponentHolder.get().inject(this);
        preferences = context.getSharedPreferences("ApplauseSplash", Context.MODE_PRIVATE);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonPuts.put(json, "content", content);
        JsonPuts.put(json, "hash", hash);
        JsonPuts.put(json, "url", url);
        return json;
    }

    /**
     * Compares hashes only, and returns false when either hash is null.
     */
    public boolean hasSameHash(SplashMessage other) {
        return this.hash != null && other.hash != null && this.hash.equals(other.hash);
    }

    /**
     * commit writes synchronously and replaces any message saved earlier.
     */
    public void save() {
        context.getSharedPreferences("ApplauseSplash", Context.MODE_PRIVATE).edit()
                .putString("ApplauseSplash", toJson().toString()).commit();
    }

    /**
     * A message counts as complete only when it has both a URL and a hash; content may be empty.
     */
    public boolean isIncomplete() {
        return  TextUtils.isEmpty(url) || TextUtils.isEmpty(hash);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SplashMessage splash = (SplashMessage) o;

        return !(hash != null ? !hash.equals(splash.hash) : splash.hash != null)
                && !(content != null ? !content.equals(splash.content) : splash.content != null)
                && !(url != null ? !url.equals(splash.url) : splash.url != null);

    }

    @Override
    public int hashCode() {
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (hash != null ? hash.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The content field is printed under the name "message".
        return "SplashMessage{" +
            "message='" + content + '\'' +
            ", hash='" + hash + '\'' +
            ", url='" + url + '\'' +
            '}';
    }
}
