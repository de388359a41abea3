// Stand-in for the container framework's set of services, keyed by their type (built with a_2).
package com.bytedance.ies.bullet.service.base.b;

import java.util.HashMap;
import java.util.Map;

public class f {
    final Map<Class<?>, Object> services;

    f(Map<Class<?>, Object> services) {
        this.services = services;
    }

    public static class a_2 {
        private final Map<Class<?>, Object> services = new HashMap<>();

        public a_2 a(Class<?> type, Object service) {
            services.put(type, service);
            return this;
        }

        public <T> T get(Class<T> type) {
            return type.cast(services.get(type));
        }

        public f a() {
            return new f(new HashMap<>(services));
        }
    }
}
