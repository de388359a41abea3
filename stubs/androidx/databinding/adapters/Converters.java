/*
 * Stand-in for the AndroidX data-binding runtime (not served; its common part, databinding-common,
 * is): converts a colour int into a Drawable where a binding expression gives a colour for a
 * Drawable attribute.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public final class Converters {
    private Converters() {
    }

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
