package com.norvavo.android.details;

import com.norvavo.android.protocol.JsonPuts;

import org.json.JSONObject;

public class StackFrame {
    String stacktrace;
    String file;
    int line;
    String function;

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonPuts.put(jo, "stacktrace", stacktrace);
        JsonPuts.put(jo, "file", file);
        JsonPuts.put(jo, "line", line);
        JsonPuts.put(jo, "function", function);
        return jo;
    }
}
