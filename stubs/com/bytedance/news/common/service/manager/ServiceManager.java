// Stand-in for the in-house service locator: register an implementation under its interface,
// getService finds it (null when none is registered).
package com.bytedance.news.common.service.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> type, T impl) {
        services.put(type, impl);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }
}
