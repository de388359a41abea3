/*
 * Extends the image UI with a blur radius and a drop shadow, each converted to pixels from its
 * property string. The view it creates is a FilterDrawable, and each loaded bitmap passes through
 * FilterDrawable.applyFilter with the current border and padding widths. The blur and shadow
 * values are appended to the cache key, so bitmaps filtered with different settings are kept
 * apart.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.LynxProp;
import com.zenlafen.tasm.behavior.ui.UIBody;
import com.zenlafen.tasm.utils.ColorUtils;
import com.zenlafen.tasm.utils.UnitUtils;

import java.lang.ref.WeakReference;

public class UIFilterImage extends UIImage {

    /**
     * These are whole pixel values written by the property setters; they start at zero, the same
     * state that a null drop shadow restores.
     */
    int blurRadius;
    int shadowBlur;
    int shadowColor;
    int shadowOffsetX;
    int shadowOffsetY;

    protected FilterDrawable createFilterDrawable(Context context) {
        return new FilterDrawable(context);
    }

    @Override
    protected LynxImageView createImageView(Context context) {
        return createFilterDrawable(context);
    }

    @Override
    protected View createView(Context context) {
        return createFilterDrawable(context);
    }

    public UIFilterImage(LynxContext context) {
        super(context);
    }

    @LynxProp(name = "blur-radius")
    public void setBlurRadius(String radius) {
        UIBody body = mContext.getUIBody();
        // The length is resolved against the body's font size and dimensions, this UI's font size
        // and the screen metrics, then rounded to whole pixels.
        blurRadius = Math.round(
                UnitUtils.toPxWithDisplayMetrics(radius, body.mFontSize, mFontSize, body.getWidth(), body.getHeight(), mContext.getScreenMetrics()));
    }

    @LynxProp(name = "drop-shadow")
    public void setDropShadow(String dropShadow) {
        if (dropShadow == null) {
            shadowOffsetX = shadowOffsetY = shadowColor = shadowBlur = 0;
        } else {
            // Splits on runs of spaces into four tokens, read in this order: x offset, y offset,
            // blur, color; the color token is index 3 and the blur is index 2.
            String[] shadow = dropShadow.split(" +");
            try {
                // Any other token count keeps the previous shadow values, and because exceptions
                // are swallowed, fields assigned before a failing token keep their new values.
                if (shadow.length == 4) {
                  UIBody body = mContext.getUIBody();
                  shadowOffsetX = Math.round(UnitUtils.toPxWithDisplayMetrics(shadow[0], body.mFontSize, mFontSize, body.getWidth(), body.getHeight(), 0.0F, mContext.getScreenMetrics()));
                  shadowOffsetY = Math.round(UnitUtils.toPxWithDisplayMetrics(shadow[1], body.mFontSize, mFontSize, body.getWidth(), body.getHeight(), 0.0F, mContext.getScreenMetrics()));
                  shadowColor = ColorUtils.a(shadow[3]);
                  shadowBlur = Math.round(UnitUtils.toPxWithDisplayMetrics(shadow[2], body.mFontSize, mFontSize, body.getWidth(), body.getHeight(), 0.0F, mContext.getScreenMetrics()));
                }
            } catch (Exception ignored) { }
        }
    }

    @Override
    protected ImageLoader.BitmapFilter createBitmapFilter() {

      WeakReference<UIFilterImage> viewRef = new WeakReference<>(this);

      return new ImageLoader.BitmapFilter() {
        @Override
        public Bitmap apply(Bitmap bitmap) {
          // Once the UI has been collected, the bitmap comes back unfiltered.
          if (viewRef.get() == null) return bitmap;
          UIFilterImage view = viewRef.get();
          return FilterDrawable.applyFilter(bitmap,
                  new RectF(view.mBorderLeftWidth, view.mBorderTopWidth, view.mBorderRightWidth, view.mBorderBottomWidth),
                  new RectF(view.mPaddingLeft, view.mPaddingTop, view.mPaddingRight, view.mPaddingBottom),
                  view);
        }
      };
    }

    @Override
    protected String getCacheKey() {
        // Blur 4, shadow blur 2, color 0 and offsets 1 and 3 append
        // "_lynx_4_lynx_2_lynx_0_lynx_1_lynx_3" to the parent key.
        return super.getCacheKey() + "_lynx_" + blurRadius + "_lynx_" + shadowBlur + "_lynx_" + shadowColor + "_lynx_" + shadowOffsetX + "_lynx_" + shadowOffsetY;
    }
}
