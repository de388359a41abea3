// Stands in for the crash SDK's custom event (an "ensure" report): its stack, message and
// thread, and the custom data (c), filters (a) and header it is given.
package com.bytedance.crash.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBody {
    private final JSONObject json = new JSONObject();
    private final JSONObject custom = new JSONObject();
    private final JSONObject filters = new JSONObject();

    public static EventBody wrapEnsure(StackTraceElement element, String stack, String message, String threadName,
                                       boolean isCore, String type, String subType) {
        EventBody body = new EventBody();
        try {
            body.json.put("location", String.valueOf(element));
            body.json.put("stack", stack);
            body.json.put("message", message);
            body.json.put("thread", threadName);
            body.json.put("type", type);
            body.json.put("sub_type", subType);
            body.json.put("custom", body.custom);
            body.json.put("filters", body.filters);
        } catch (JSONException e) {
            // keys are never null
        }
        return body;
    }

    /** Adds a custom data entry. */
    public void c(String key, String value) {
        put(custom, key, value);
    }

    /** Adds a filter entry. */
    public void a(String key, String value) {
        put(filters, key, value);
    }

    /** Sets the report header. */
    public void a(JSONObject header) {
        put(json, "header", header);
    }

    /** The whole report. */
    public JSONObject f() {
        return json;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            // keys are never null
        }
    }
}
