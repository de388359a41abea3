/*
 * Finds a declared method of any visibility with the exact name and parameter types. The search
 * starts at the object's runtime class and goes up through its superclasses, stopping before
 * Object, and returns null when nothing matches.
 */
package com.bytedance.bytewebview.util;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Method findMethod(Object object, String methodName, Class... paramType) {
        Method method = null;
        Class clazz = object.getClass();
        while (clazz != Object.class) {
            if (clazz == null) {
                return null;
            }
            try {
                method = clazz.getDeclaredMethod(methodName, paramType);
                return method;
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }
}
