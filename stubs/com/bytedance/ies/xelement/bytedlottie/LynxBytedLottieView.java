// Stand-in for the template engine's lottie element: an element on a plain ImageView.
package com.bytedance.ies.xelement.bytedlottie;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class LynxBytedLottieView extends LynxUI<android.widget.ImageView> {
    public LynxBytedLottieView(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.ImageView createView(Context context) {
        return new android.widget.ImageView(context);
    }
}
