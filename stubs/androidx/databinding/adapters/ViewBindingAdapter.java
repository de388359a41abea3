/*
 * Stand-in for the AndroidX data-binding runtime (not served; its common part, databinding-common,
 * is): binding adapters for a View's bottom padding and background.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewBindingAdapter {
    private ViewBindingAdapter() {
    }

    /** Sets the bottom padding to padding pixels (rounded), keeping the other sides. */
    public static void setPaddingBottom(View view, float padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                Math.round(padding));
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
