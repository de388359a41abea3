package com.bytedance.sdk.bridge;

/**
 * How one Java parameter of a bridge method is filled: type 1 takes the call's host, type 0 the
 * JS parameter named key ("__all_params__" for the whole object), or its default when absent.
 */
public class ParamInfo {
    public static final int PARAM = 0;
    public static final int CONTEXT = 1;

    public final int paramType;
    public final Class<?> type;
    public final String key;
    public final Object defaultValue;
    public final boolean required;

    public ParamInfo(int paramType) {
        this(paramType, null, null, null, false);
    }

    public ParamInfo(int paramType, Class<?> type, String key, Object defaultValue, boolean required) {
        this.paramType = paramType;
        this.type = type;
        this.key = key;
        this.defaultValue = defaultValue;
        this.required = required;
    }
}
