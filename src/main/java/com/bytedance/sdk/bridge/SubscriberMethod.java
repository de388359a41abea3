package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;

/**
 * A bridge method as the generated indexes register it.
 */
public class SubscriberMethod extends BridgeMethodInfo {
    public SubscriberMethod(Method method, String name, String privilege, String threadMode, ParamInfo[] paramInfos) {
        super(method, name, privilege, threadMode, paramInfos);
    }
}
