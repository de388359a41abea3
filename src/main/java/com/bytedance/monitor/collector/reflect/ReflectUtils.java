/*
 * Looks up a declared field and makes it accessible, choosing the route by platform level. From
 * API 28, or an API 27 preview build, it calls Class.getDeclaredField through Method.invoke; below
 * that it defers to FieldLookup.findField.
 */
package com.bytedance.monitor.collector.reflect;

import android.os.Build;

import com.bytedance.monitor.util.FieldLookup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public final class ReflectUtils {
    /**
     * android 9.0
     */
    public static boolean isAndroidPOrLater() {
        // True for API 28 and up, and also for API 27 builds whose PREVIEW_SDK_INT is positive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
                && Build.VERSION.PREVIEW_SDK_INT > 0;
    }

    /**
     * 通过反射调用 Class.getDeclaredField
     */
    public static Field getDeclaredFieldReflectively(Class<?> clazz, String fieldName) {
        try {
            final Method getDeclaredFieldMethod = Class.class.getDeclaredMethod(
                    "getDeclaredField", String.class);
            // Invoking getDeclaredField through reflection still fails for a missing field; that
            // failure and any other Throwable are swallowed and end in a null return, so callers
            // must null-check.
            final Field fieldField = (Field) getDeclaredFieldMethod.invoke(clazz, fieldName);
            fieldField.setAccessible(true);
            return fieldField;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * 反射获取field
     */
    public static Field getFieldCompat(Class<?> clazz, String fieldName) {
        if (isAndroidPOrLater()) {
            try {
                return getDeclaredFieldReflectively(clazz, fieldName);
            } catch (Throwable ignore) {
                return null;
            }
        }
        return FieldLookup.findField(clazz, fieldName);
    }
}
