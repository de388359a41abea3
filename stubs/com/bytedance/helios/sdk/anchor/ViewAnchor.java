// Stand-in for the Helios privacy SDK's window anchor hooks: it logs each view handed to a window
// manager and each view taken from it.
package com.bytedance.helios.sdk.anchor;

import android.util.Log;

import java.util.Arrays;

public final class ViewAnchor {
    private ViewAnchor() {
    }

    public static void onAddView(Object[] args) {
        Log.d("ViewAnchor", "addView " + Arrays.toString(args));
    }

    public static void onRemoveView(Object[] args) {
        Log.d("ViewAnchor", "removeView " + Arrays.toString(args));
    }
}
