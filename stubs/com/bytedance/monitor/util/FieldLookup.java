// Stands in for the monitor SDK's field lookup: the named field of the class or a superclass,
// made accessible, or null.
package com.bytedance.monitor.util;

import java.lang.reflect.Field;

public final class FieldLookup {
    private FieldLookup() {}

    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
