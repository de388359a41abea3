/*
 * Stand-in for the AndroidX data-binding runtime (not served; its common part, databinding-common,
 * is): binding adapter for an ImageView's drawable.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageViewBindingAdapter {
    private ImageViewBindingAdapter() {
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
