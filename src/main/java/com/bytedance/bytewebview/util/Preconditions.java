/*
 * Argument check that throws IllegalArgumentException naming the parameter when obj is null.
 */
package com.bytedance.bytewebview.util;

public class Preconditions {

    public static void requireNonNull(Object obj, String paramName) {
        if (obj == null) {
            throw new IllegalArgumentException("param " + paramName + " can't be null !!");
        }
    }

}
