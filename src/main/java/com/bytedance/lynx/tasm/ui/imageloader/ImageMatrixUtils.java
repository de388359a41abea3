package com.bytedance.lynx.tasm.ui.imageloader;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The matrix that places an image in a box of width x height, less the border and padding widths
 * (given as left, top, right, bottom), by the image mode: scaleToFill (the default) stretches it,
 * aspectFit fits it whole, aspectFill covers the box, center keeps its size; the last three centre
 * it.
 */
public final class ImageMatrixUtils {
    private ImageMatrixUtils() {
    }

    public static Matrix computeMatrix(Drawable drawable, int width, int height, RectF border, RectF padding, String mode) {
        Matrix matrix = new Matrix();
        float left = border.left + padding.left;
        float top = border.top + padding.top;
        float boxWidth = width - left - border.right - padding.right;
        float boxHeight = height - top - border.bottom - padding.bottom;
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) {
            drawable.setBounds(0, 0, Math.max(0, (int) boxWidth), Math.max(0, (int) boxHeight));
            matrix.setTranslate(left, top);
            return matrix;
        }
        drawable.setBounds(0, 0, imageWidth, imageHeight);
        float scaleX = boxWidth / imageWidth;
        float scaleY = boxHeight / imageHeight;
        if ("aspectFit".equals(mode)) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        } else if ("aspectFill".equals(mode)) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        } else if ("center".equals(mode)) {
            scaleX = scaleY = 1f;
        }
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(left + (boxWidth - imageWidth * scaleX) / 2f, top + (boxHeight - imageHeight * scaleY) / 2f);
        return matrix;
    }
}
