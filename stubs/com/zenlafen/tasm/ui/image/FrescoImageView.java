// Stand-in for the template engine's image view of its own image pipeline: a plain image view that
// keeps its resize mode.
package com.zenlafen.tasm.ui.image;

import android.content.Context;
import android.widget.ImageView;

public class FrescoImageView extends ImageView {
    private f resizeMethod = f.SCALE;

    public FrescoImageView(Context context) {
        super(context);
    }

    public void setResizeMethod(f method) {
        resizeMethod = method;
    }

    public f getResizeMethod() {
        return resizeMethod;
    }
}
