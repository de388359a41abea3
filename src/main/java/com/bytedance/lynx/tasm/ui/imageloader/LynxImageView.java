package com.bytedance.lynx.tasm.ui.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of the image elements: it shows what the image loader delivers.
 */
public class LynxImageView extends ImageView {
    public LynxImageView(Context context) {
        super(context);
    }
}
