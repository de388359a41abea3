/*
 * Drives an image element's view from its src. setSrc stores the value returned by a_2.a and
 * starts load, which hands the box size, cache key and optional filter to the host loader. The
 * callback then fills the view that existed when the load started. Subclasses change the view,
 * filter or cache key through the protected hooks.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.LynxProp;
import com.zenlafen.tasm.behavior.ui.LynxUI;
import com.zenlafen.tasm.behavior.ui.image.a_2;

/**
 * The image element that loads its src through the host's {@link ImageLoader#instance}, filtered by
 * {@link #createBitmapFilter()} and cached under {@link #getCacheKey()}.
 */
public class UIImage extends LynxUI<View> {
    protected String src;

    public UIImage(LynxContext context) {
        super(context);
    }

    /**
     * A hook that subclasses override to supply a different image view.
     */
    protected LynxImageView createImageView(Context context) {
        return new LynxImageView(context);
    }

    @Override
    protected View createView(Context context) {
        return createImageView(context);
    }

    /**
     * With the default null, the loader applies no filter.
     */
    protected ImageLoader.BitmapFilter createBitmapFilter() {
        return null;
    }

    protected String getCacheKey() {
        // Returns src, or an empty string while src is null.
        return src == null ? "" : src;
    }

    @LynxProp(name = "src")
    public void setSrc(String src) {
        // The stored value is what a_2.a returns, not the raw prop. The stale-result check in the
        // callback compares against this stored value.
        this.src = a_2.a(mContext, src);
        load();
    }

    private void load() {
        ImageLoader.Loader loader = ImageLoader.instance;
        // A null or empty src clears the current image instead of loading.
        if (src == null || src.isEmpty()) {
            View current = getView();
            if (current instanceof ImageView) {
                ((ImageView) current).setImageDrawable(null);
            }
            return;
        }
        // With no loader registered, the view keeps whatever it showed before.
        if (loader == null) {
            return;
        }
        final String loading = src;
        final View view = getView();
        // The width and height are read at call time. For example, after setSrc("a") and then
        // setSrc("b") before "a" finishes, the result for "a" is dropped, while the result for "b"
        // applies.
        loader.load(mContext, getCacheKey(), src, getWidth(), getHeight(), createBitmapFilter(),
                new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable, Throwable error) {
                        // a result for a src replaced meanwhile is dropped
                        if (!loading.equals(src)) {
                            return;
                        }
                        if (drawable == null) {
                            // A failed load is reported with the error's message, or "unknown"
                            // when there is no error. The null drawable is still set below, so the
                            // old image is cleared.
                            mContext.reportResourceError(loading, "image", error == null ? "unknown" : error.getMessage());
                        }
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageDrawable(drawable);
                        }
                    }
                });
    }
}
