// Stand-in for the common string utility: a() whether a string is null or empty.
package com.bytedance.common.utility;

public class m {
    public static boolean a(String s) {
        return s == null || s.isEmpty();
    }
}
