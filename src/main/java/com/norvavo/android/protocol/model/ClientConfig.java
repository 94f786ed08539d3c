/*
 * Bundles the permission, event condition filters and update info sent to the client, and
 * round-trips them through JSON. createDefault and fromJson fall back to FULL permission and the
 * nested classes' defaults, so fromJson of an empty object equals createDefault. equals and
 * hashCode delegate to the nested classes and assume configuration and update are non-null.
 */
package com.norvavo.android.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client configuration: permission, condition filters and update info.
 */
public class ClientConfig {

    public Permission permission;

    private ConditionFilters configuration;

    private final UpdateInfo update;

    public ClientConfig(Permission permission, ConditionFilters configuration, UpdateInfo updateInfo) {
        this.permission = permission;
        this.configuration = configuration;
        this.update = updateInfo;
    }

    public static ClientConfig createDefault() {
        return new ClientConfig(Permission.FULL, ConditionFilters.createDefault(), UpdateInfo.createDefault());
    }

    /**
     * Reads what toJson writes; a missing part keeps createDefault's value.
     */
    public static ClientConfig fromJson(JSONObject json) {
        JSONObject configuration = json.optJSONObject("configuration");
        JSONObject update = json.optJSONObject("update");
        // The key is "permissions", as toJson writes it; Permission.valueOf throws
        // IllegalArgumentException for any name other than FULL, DONT_LOG or NONE.
        return new ClientConfig(Permission.valueOf(json.optString("permissions", Permission.FULL.name())),
                configuration == null ? ConditionFilters.createDefault() : ConditionFilters.fromJson(configuration),
                update == null ? UpdateInfo.createDefault() : UpdateInfo.fromJson(update));
    }

    public UpdateInfo getUpdate() {
        return update;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException from put is swallowed, and the object is returned with whatever keys
        // were written before it.
        try {
            json.put("permissions", permission.toString());
            json.put("configuration", configuration.toJson());
            json.put("update", update.toJson());
        } catch (JSONException e) {
        }
        return json;
    }

    public ConditionFilters getConfiguration() {
        return configuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClientConfig)) return false;

        ClientConfig that = (ClientConfig) o;

        // permission is an enum, so == is enough there.
        return configuration.equals(that.configuration)
                && permission == that.permission
                && update.equals(that.update);

    }

    @Override
    public int hashCode() {
        int result = update.hashCode();
        result = 31 * result + permission.hashCode();
        result = 31 * result + configuration.hashCode();
        return result;
    }

}
