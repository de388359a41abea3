// Stand-in for the container framework's process-wide service centre: services registered by type.
package com.bytedance.ies.bullet.service.base.b;

import java.util.concurrent.ConcurrentHashMap;

public final class e {
    public static final e b = new e();

    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private e() {
    }

    public e a() {
        return this;
    }

    public void a(f set) {
        services.putAll(set.services);
    }

    public <T> T a(Class<T> type) {
        return type.cast(services.get(type));
    }
}
