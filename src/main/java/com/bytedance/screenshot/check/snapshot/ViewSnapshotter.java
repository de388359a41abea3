/*
 * Renders a view into a bitmap shrunk by scale, reusing one bitmap shared by every instance
 * through the static cachedBitmap.
 */
package com.bytedance.screenshot.check.snapshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

/**
 * view generate bitmap
 *
 */
public class ViewSnapshotter implements SnapshotStrategy {

    public float scale = 0.1f;

    @Override
    public SnapshotResult snapshot(View view) {
        SnapshotResult result = new SnapshotResult();

        Bitmap bitmap;
        boolean isNewBitmap;
        // Rounded scaled size: width 1085 at 0.1 gives (int)(108.5 + 0.5) = 109.
        int w = (int) (view.getWidth() * scale + 0.5f);
        int h = (int) (view.getHeight() * scale + 0.5f);
        // If scaling rounds to 0, e.g. width 4 gives (int)0.9 = 0, full size is used; a view with
        // no size yields no bitmap and source -1.
        if (w <= 0 || h <= 0) {
            w = view.getWidth();
            h = view.getHeight();
            if (w <= 0 || h <= 0) {
                return result;
            }
        }

        // Reuse needs an exact size match, and the bitmap is handed out again on the next call, so
        // a result must be finished with first.
        if (cachedBitmap != null
                && !cachedBitmap.isRecycled()
                && cachedBitmap.getWidth() == w
                && cachedBitmap.getHeight() == h) {
            bitmap = cachedBitmap;
            isNewBitmap = false;
            result.source = 1;
        } else {
            bitmap = null;
            isNewBitmap = true;
            result.source = 2;
        }

        if (bitmap == null) {
            bitmap = createBitmap(view, w, h);
        }

        if (bitmap != null) {
            drawViewOnto(view, bitmap);
            // The old bitmap is recycled only once its replacement was drawn; if allocation
            // failed, the old one stays cached.
            if (isNewBitmap && cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
            cachedBitmap = bitmap;
        }

        result.bitmap = bitmap;

        return result;
    }

    protected static Bitmap cachedBitmap;
    private Bitmap createBitmap(View view, int w, int h) {
        Bitmap bitmap = null;
        // From API 17 the bitmap takes its density from the display metrics; an OutOfMemoryError
        // yields null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bitmap = Bitmap.createBitmap(view.getContext().getResources().getDisplayMetrics(),
                        w, h, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(w, h, bitmapConfig);
            }
        } catch (OutOfMemoryError error) {
            //igmore it;
        }
        return bitmap;
    }

    protected static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    protected void drawViewOnto(View view, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Full-size bitmaps from the fallback path draw at 1:1, all others at scale.
        float s = (bitmap.getWidth() == view.getWidth() && bitmap.getHeight() == view.getHeight())
                ? 1f : scale;
        canvas.scale(s, s);
        view.computeScroll();
        // The negative scroll offset puts the visible part at the bitmap's origin; computeScroll
        // runs first to update it.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
    }

    /**
     * Does nothing; the shared bitmap stays cached for later snapshots.
     */
    @Override
    public void release(View view) {

    }
}
