// Stands in for the APM SDK's argument checks: require throws on an empty value, check logs it.
package com.bytedance.apm.util;

import android.text.TextUtils;
import android.util.Log;

public final class Preconditions {
    private Preconditions() {}

    public static void requireNotEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    public static void checkNotEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            Log.e("Preconditions", name + " is empty");
        }
    }
}
