package com.bytedance.sdk.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge methods of one class, by JS name.
 */
public class SubscriberMethodMap {
    private final Map<String, SubscriberMethod> methods = new ConcurrentHashMap<>();

    public void putMethod(String name, SubscriberMethod method) {
        methods.put(name, method);
    }

    public SubscriberMethod getMethod(String name) {
        return methods.get(name);
    }
}
