package com.bytedance.sdk.bridge;

import java.util.Map;

/**
 * A generated index of bridge methods: which class serves each JS name, and the methods of a class.
 */
public interface SubscriberIndex {
    void getSubscriberInfoMap(Map<Class<?>, SubscriberMethodMap> map, String methodName);

    void getSubscriberClassMap(Map<String, Class<?>> map);
}
