// Stand-in for the bridge SDK's @BridgeParam: the key of a JS parameter ("__all_params__" for the
// whole object), whether it is required, and its default by type.
package com.bytedance.sdk.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BridgeParam {
    String value();

    boolean required() default false;

    String defaultString() default "";

    int defaultInt() default 0;

    long defaultLong() default 0;

    double defaultDouble() default 0;

    boolean defaultBoolean() default false;
}
