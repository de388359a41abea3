// Stand-in for the template engine's CSS colour parser (#rgb, #rrggbb, #aarrggbb, names).
package com.zenlafen.tasm.utils;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static int a(String color) {
        String value = color.trim();
        if (value.matches("#[0-9a-fA-F]{3}")) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        return Color.parseColor(value);
    }
}
