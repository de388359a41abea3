// Stand-in for the bridge SDK's @BridgeMethod: the JS name of a handler, its access level
// ("public", "protected", "private"), its privilege and whether it answers synchronously.
package com.bytedance.sdk.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
    String value();

    String access() default "protected";

    String privilege() default "";

    String sync() default "ASYNC";
}
