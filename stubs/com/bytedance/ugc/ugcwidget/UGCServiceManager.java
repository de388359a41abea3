// Stands in for the UGC widget SDK's service locator: services registered by type, looked up by
// type (null when none is registered).
package com.bytedance.ugc.ugcwidget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UGCServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private UGCServiceManager() {}

    public static <T> void registerService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
