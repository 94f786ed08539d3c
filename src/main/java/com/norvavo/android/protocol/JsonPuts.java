/*
 * Wraps JSONObject.put for each value type so callers avoid the checked JSONException. Each
 * overload returns the same object, either with the pair added or unchanged if put throws.
 */
package com.norvavo.android.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPuts {

    /**
     * A non-finite double makes put throw, so put(json, "x", Double.NaN) returns json without an
     * "x" entry.
     */
    public static JSONObject put(final JSONObject json, final String name, final double value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject put(final JSONObject json, final String name, final int value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject put(final JSONObject json, final String name, final long value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject put(final JSONObject json, final String name, final Object value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject put(final JSONObject json, final String name, final String value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            return json;
        }
    }

}
