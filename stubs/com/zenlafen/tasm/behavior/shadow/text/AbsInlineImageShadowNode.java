// Stand-in for the template engine's layout node of an image inside text: its laid-out size and
// margins (mStyle), text shadow, the source and mode props, and where it reports a loaded size (a
// with two ints) or a load error (a with a message).
package com.zenlafen.tasm.behavior.shadow.text;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.shadow.ShadowNode;
import com.zenlafen.tasm.behavior.shadow.h;

public abstract class AbsInlineImageShadowNode extends ShadowNode {
    /** The laid-out style: width (a), height (b) and margins left, top, right, bottom (c). */
    public static class Style {
        public float width;
        public float height;
        public int[] margins = new int[4];

        public float a() {
            return width;
        }

        public float b() {
            return height;
        }

        public int[] c() {
            return margins;
        }
    }

    protected final Style mStyle = new Style();
    private LynxContext context;
    private h shadowStyle;
    private String error;
    private int loadedWidth;
    private int loadedHeight;

    public void setContext(LynxContext context) {
        this.context = context;
    }

    public LynxContext getContext() {
        return context;
    }

    public h getShadowStyle() {
        return shadowStyle;
    }

    public void setShadowStyle(h style) {
        shadowStyle = style;
    }

    public abstract com.zenlafen.tasm.behavior.ui.text.a_2 b();

    public abstract void setSource(String source);

    public abstract void setMode(String mode);

    /** the image failed to load */
    public void a(String message) {
        error = message;
    }

    /** the image loaded with this size */
    public void a(int width, int height) {
        loadedWidth = width;
        loadedHeight = height;
        error = null;
    }

    public String getError() {
        return error;
    }

    public int getLoadedWidth() {
        return loadedWidth;
    }

    public int getLoadedHeight() {
        return loadedHeight;
    }
}
