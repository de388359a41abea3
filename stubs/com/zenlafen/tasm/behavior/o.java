// Stand-in for the template engine's set of changed props: text (c) and typed values (a).
package com.zenlafen.tasm.behavior;

import java.util.Map;

public class o {
    private final Map<String, Object> values;

    public o(Map<String, Object> values) {
        this.values = values;
    }

    public String c(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean a(String key, boolean fallback) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public int a(String key, int fallback) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    public float a(String key, float fallback) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : fallback;
    }
}
