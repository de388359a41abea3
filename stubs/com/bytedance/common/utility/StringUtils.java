// Stand-in for the in-house utility library's StringUtils under its full name: isEmpty is m.a.
package com.bytedance.common.utility;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return m.a(s);
    }
}
