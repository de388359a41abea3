package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;

/**
 * One bridge method: the Java method, its JS name, its access ("public", "protected" or
 * "private"), its thread mode and how each Java parameter is filled.
 */
public class BridgeMethodInfo {
    public final Method method;
    public final String name;
    public final String privilege;
    public final String threadMode;
    public final ParamInfo[] paramInfos;

    public BridgeMethodInfo(Method method, String name, String privilege, String threadMode, ParamInfo[] paramInfos) {
        this.method = method;
        this.name = name;
        this.privilege = privilege;
        this.threadMode = threadMode;
        this.paramInfos = paramInfos;
    }
}
