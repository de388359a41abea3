// Stands in for the privacy SDK's marker of the method whose stack frames are cut from reports.
package com.bytedance.timonlibrary.monitor.api.call.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SafeCheck {
}
