/*
 * Receives a request's result; only onResponse must be overridden.
 */
package net.selvebex.selvebex.api;

import org.json.JSONObject;

public abstract class JsonCallback {

    public void onPartialResponse(JSONObject json, int statusCode, String... headers) {}

    public abstract void onResponse(JSONObject json, int statusCode, String... headers);
}
