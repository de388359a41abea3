package com.bytedance.sdk.account.platform.b;

import com.bytedance.sdk.account.platform.base.ServiceLocator;

// Stand-in for the platform sign-in SDK's service locator; a service nobody bound is made once.
public class d_2 {
    public static synchronized <T> T a(Class<T> type) {
        T service = ServiceLocator.getService(type);
        if (service == null) {
            try {
                service = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ServiceLocator.bind(type, service);
        }
        return service;
    }
}
