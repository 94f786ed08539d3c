/*
 * Describes an available update (version, link and changelog) and serializes it to JSON with the
 * version in its "name (code)" text form. fromJson parses that text back, and a missing or
 * differently shaped value becomes Version.empty().
 */
package com.norvavo.android.protocol.model;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    public Version version;
    public String link;
    public String changelog;
    /**
     * Shared default, built once when the class loads.
     */
    public static UpdateInfo DEFAULT = UpdateInfo.createDefault();

    public UpdateInfo(Version version, String link, String changelog) {
        this.version = version;
        this.link = link;
        this.changelog = changelog;
    }

    public static UpdateInfo createDefault() {
        return new UpdateInfo(Version.empty(), "", "");
    }

    /**
     * Reads what toJson writes; the version comes back from its "name (code)" text.
     */
    public static UpdateInfo fromJson(JSONObject json) {
        // The greedy (.*) takes everything before the last " (digits)" group, so "2.1 (45)" gives
        // name "2.1" and code 45; a code too large for int makes parseInt throw
        // NumberFormatException.
        Matcher version = Pattern.compile("(.*) \\((\\d+)\\)").matcher(json.optString("current_version"));
        return new UpdateInfo(version.matches() ? new Version(Integer.parseInt(version.group(2)), version.group(1))
                : Version.empty(), json.optString("link", ""), json.optString("changelog", ""));
    }

    public boolean hasLink() {
        return !TextUtils.isEmpty(link);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("link", link);
            json.put("changelog", changelog);
            // The Version object is stored as is, and its toString supplies the "name (code)" text
            // when the value is read back as a string.
            json.put("current_version", version);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UpdateInfo)) return false;

        UpdateInfo that = (UpdateInfo) o;

        return changelog.equals(that.changelog) && link.equals(that.link) && version.equals(that.version);

    }

    @Override
    public int hashCode() {
        int result = version.hashCode();
        result = 31 * result + link.hashCode();
        result = 31 * result + changelog.hashCode();
        return result;
    }
}
