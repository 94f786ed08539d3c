/*
 * Describes which user-event categories to filter, plus whether emulator events are logged and at
 * what level, and converts that to and from JSON. Filters are kept as a set of enum values whose
 * labels serve as JSON keys; toJson writes each enabled filter as label: true, and fromJson turns
 * on exactly the labels that map to true.
 */
package com.norvavo.android.protocol.model;

import com.norvavo.android.util.Protocol;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration that tells how to filter user events.
 */
public class ConditionFilters {
    public static final String TAG = ConditionFilters.class.getSimpleName();

    /**
     * Each label is the JSON key for its filter; NETWORK's key is "networking", not its constant
     * name.
     */
    public enum Filter {
        SCREEN("screen"),
        POWER("power"),
        LOCATION("location"),
        NETWORK("networking"),
        TELEPHONY("telephony"),
        SYSTEM("system"),
        CUSTOM("custom");

        private String label;
        Filter(final String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }

    /**
     * Indicates whether the emulator is logged
     */
    boolean logEmulator;

    /**
     * Logging level
     */
    Protocol.MC.LogLevel loggingLevel;

    /**
     * Filters that are used to filter user events.
     */
    Set<Filter> filters;


    public ConditionFilters(boolean logEmulator, Protocol.MC.LogLevel level,
                            Set<Filter> conditionFilters) {
        this.logEmulator = logEmulator;
        loggingLevel = level;
        filters = conditionFilters;
    }

    /**
     * LinkedHashSet keeps insertion order, so toJson iterates the defaults as SCREEN, LOCATION,
     * NETWORK.
     */
    public static ConditionFilters createDefault() {
        Set<Filter> filters = new LinkedHashSet<>();
        filters.add(Filter.SCREEN);
        filters.add(Filter.LOCATION);
        filters.add(Filter.NETWORK);
        return new ConditionFilters(true, Protocol.MC.LogLevel.INFO, filters);
    }

    /**
     * Reads what toJson writes: a filter is on when its label maps to true.
     */
    public static ConditionFilters fromJson(JSONObject json) {
        // Filters are added in enum declaration order, not JSON order, and a missing
        // "condition_filter" gives an empty set rather than the defaults; for example
        // {"condition_filter":{"screen":true,"power":false}} yields {SCREEN}.
        Set<Filter> filters = new LinkedHashSet<>();
        JSONObject filtersJson = json.optJSONObject("condition_filter");
        for (Filter filter : Filter.values()) {
            if (filtersJson != null && filtersJson.optBoolean(filter.getLabel())) {
                filters.add(filter);
            }
        }
        // A missing "log_emulator" reads as true, and a missing "logging_level" falls back to
        // INFO's label before the valueOf lookup.
        return new ConditionFilters(json.optBoolean("log_emulator", true),
                Protocol.MC.LogLevel.valueOf(json.optString("logging_level", Protocol.MC.LogLevel.INFO.label)),
                filters);
    }

    public Set<Filter> getFilters() {
        return filters;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("log_emulator", logEmulator);
            json.put("logging_level", loggingLevel.label);
            JSONObject filtersJson = new JSONObject();
            // Only enabled filters are written, so an absent key and a false key mean the same
            // thing to fromJson.
            for (Filter filter: filters) {
                filtersJson.put(filter.getLabel(), true);
            }
            json.put("condition_filter", filtersJson);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConditionFilters)) return false;

        ConditionFilters that = (ConditionFilters) o;

        if (logEmulator != that.logEmulator) return false;
        // Compares filters, then loggingLevel, both null-safely; set equality ignores order, so
        // the same filters added in a different order compare equal.
        if (!(filters != null ? !filters.equals(that.filters) : that.filters != null)) {
            return loggingLevel != null ? loggingLevel.equals(that.loggingLevel) : that.loggingLevel == null;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        int result = (logEmulator ? 1 : 0);
        result = 31 * result + (loggingLevel != null ? loggingLevel.hashCode() : 0);
        result = 31 * result + (filters != null ? filters.hashCode() : 0);
        return result;
    }
}
