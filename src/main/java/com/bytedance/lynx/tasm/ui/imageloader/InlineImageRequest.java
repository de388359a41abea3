package com.bytedance.lynx.tasm.ui.imageloader;

/**
 * The image an inline-image node draws inside text: its size, margins and shadow offset, drawn
 * through {@link #matrixDrawable}.
 */
public class InlineImageRequest extends com.zenlafen.tasm.behavior.ui.text.a_2 {
    final MatrixDrawable matrixDrawable;
    final int width;
    final int height;
    final int[] marginOffset;
    float shadowOffsetX;
    float shadowOffsetY;

    InlineImageRequest(int width, int height, int[] marginOffset) {
        this.width = width;
        this.height = height;
        this.marginOffset = marginOffset;
        this.matrixDrawable = new MatrixDrawable(width, height);
    }

    void setShadowOffset(float x, float y) {
        shadowOffsetX = x;
        shadowOffsetY = y;
    }
}
