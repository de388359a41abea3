// Stand-in for the template component's JSON helpers: converts between org.json values and the
// template engine's maps and arrays, nested values included.
package com.lm.components.lynx.utils;

import com.zenlafen.react.bridge.JavaOnlyArray;
import com.zenlafen.react.bridge.JavaOnlyMap;
import com.zenlafen.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject toJson(ReadableMap map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.toHashMap().entrySet()) {
            json.put(entry.getKey(), toJsonValue(entry.getValue()));
        }
        return json;
    }

    public static JavaOnlyMap toJson(JSONObject json) {
        return toJavaOnlyMap(json);
    }

    public static JavaOnlyMap toJavaOnlyMap(JSONObject json) {
        JavaOnlyMap map = new JavaOnlyMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.opt(key)));
        }
        return map;
    }

    public static JavaOnlyMap toWritableMap(JSONObject json) {
        return toJavaOnlyMap(json);
    }

    /** One event argument: the object as a map, alone in the array. */
    public static JavaOnlyArray toJavaOnlyArray(JSONObject json) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.pushMap(toJavaOnlyMap(json));
        return array;
    }

    private static Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return toJavaOnlyMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JavaOnlyArray array = new JavaOnlyArray();
            for (int i = 0; i < source.length(); i++) {
                array.add(fromJsonValue(source.opt(i)));
            }
            return array;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof ReadableMap) {
            return toJson((ReadableMap) value);
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
