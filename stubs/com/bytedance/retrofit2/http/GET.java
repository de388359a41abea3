// Stand-in for the TTNet retrofit annotation @GET, read by the stand-in's service factory.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GET {
    /** The relative path, used when no @Url parameter gives one. */
    String value() default "";
}
