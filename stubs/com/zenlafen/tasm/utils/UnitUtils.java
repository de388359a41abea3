// Stand-in for the template engine's CSS length conversion to pixels: px (density pixels), rpx
// (1/750 of the screen width), em, rem, % of the root width, or a bare number.
package com.zenlafen.tasm.utils;

import android.util.DisplayMetrics;

/**
 * Converts a CSS length by suffix, checking rpx, rem, em, then px so longer suffixes match first;
 * 10px at density 2 gives 20, and null or unparsable text gives the fallback.
 */
public final class UnitUtils {
    private UnitUtils() {
    }

    public static float toPxWithDisplayMetrics(String value, float rootFontSize, float fontSize,
                                               float rootWidth, float rootHeight, DisplayMetrics metrics) {
        return toPxWithDisplayMetrics(value, rootFontSize, fontSize, rootWidth, rootHeight, 0f, metrics);
    }

    public static float toPxWithDisplayMetrics(String value, float rootFontSize, float fontSize,
                                               float rootWidth, float rootHeight, float fallback, DisplayMetrics metrics) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        try {
            if (v.endsWith("rpx")) {
                return Float.parseFloat(v.substring(0, v.length() - 3)) * metrics.widthPixels / 750f;
            } else if (v.endsWith("rem")) {
                return Float.parseFloat(v.substring(0, v.length() - 3)) * rootFontSize;
            } else if (v.endsWith("em")) {
                return Float.parseFloat(v.substring(0, v.length() - 2)) * fontSize;
            } else if (v.endsWith("px")) {
                return Float.parseFloat(v.substring(0, v.length() - 2)) * metrics.density;
            } else if (v.endsWith("%")) {
                return Float.parseFloat(v.substring(0, v.length() - 1)) * rootWidth / 100f;
            }
            return Float.parseFloat(v) * metrics.density;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
