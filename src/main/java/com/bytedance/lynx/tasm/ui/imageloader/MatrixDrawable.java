/*
 * Draws a wrapped drawable inside a fixed width by height box. The drawing goes through a matrix
 * that is recomputed from the scale mode whenever the drawable or the mode changes.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MatrixDrawable extends Drawable {

    private Drawable drawable;
    private Matrix matrix;
    private String scaleMode;
    private int width;
    private int height;

    public MatrixDrawable(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
      if (drawable != null) {
        // Saving and then restoring to the saved count keeps the matrix from affecting later
        // drawing on the same canvas.
        int saveCount = canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
      }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public void setScaleMode(String mode) {
        scaleMode = mode;
        updateMatrix();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Hands on this drawable's callback so that invalidations from the inner drawable reach
        // this drawable's host.
        if (drawable != null) drawable.setCallback(getCallback());
        updateMatrix();
    }

    private void updateMatrix() {
        // Without a drawable, nothing is computed or invalidated; a mode set early is applied when
        // setDrawable runs.
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, 0, 0);
            matrix = ImageMatrixUtils.computeMatrix(drawable, width, height, bounds, bounds, scaleMode);
            invalidateSelf();
        }
    }
}
