/*
 * Builds filtered bitmaps for the filter image element. applyFilter first blurs the source when a
 * radius is set. It then draws onto a new bitmap of the same size: first the shadow, then the
 * content over it, both moved right and down by the border plus padding.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

/**
 * The image view of the filter-image element, and the filter it applies: a box blur of the blur
 * radius, and a drop shadow of the shadow colour at the shadow offset, inside the border and
 * padding.
 */
public class FilterDrawable extends LynxImageView {
    public FilterDrawable(Context context) {
        super(context);
    }

    public static Bitmap applyFilter(Bitmap source, RectF border, RectF padding, UIFilterImage image) {
        // A shadowColor of 0 counts as no shadow, so with no blur either the source itself comes
        // back and no new bitmap is made.
        if (image.blurRadius <= 0 && image.shadowColor == 0) {
            return source;
        }
        Bitmap content = image.blurRadius > 0 ? blur(source, image.blurRadius) : source;
        int insetX = (int) (border.left + padding.left);
        int insetY = (int) (border.top + padding.top);
        // The output keeps the source's size, so content moved by the inset or the shadow offset
        // is cut at the right and bottom edges.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (image.shadowColor != 0) {
            Paint shadow = new Paint();
            // SRC_IN keeps the content's alpha but replaces its colour, so the shadow has the
            // content's shape filled with the shadow colour.
            shadow.setColorFilter(new PorterDuffColorFilter(image.shadowColor, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(content, insetX + image.shadowOffsetX, insetY + image.shadowOffsetY, shadow);
        }
        canvas.drawBitmap(content, insetX, insetY, null);
        return out;
    }

    /**
     * Averages each channel over a square of side 2*radius+1, which costs w*h*(2r+1)^2 reads.
     * Coordinates past an edge are clamped to it. For example, with radius 1 the corner (0,0)
     * still averages 9 samples, and the corner pixel itself counts 4 times.
     */
    private static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -radius; dx <= radius; dx++) {
                        int p = in[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                // Integer division rounds each average down; n is always (2r+1)^2.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
