package com.bytedance.sdk.account.platform.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the platform sign-in SDK's service registry: services bound by type.
public class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void bind(Class<T> type, T service) {
        services.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public static <T> T get(Class<T> type) {
        return getService(type);
    }

    public static <T> T find(Class<T> type) {
        return getService(type);
    }
}
