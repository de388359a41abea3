// Stand-in for the template engine's x-swiper element: an element on a plain frame.
package com.bytedance.ies.xelement.banner;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.UIGroup;

public class LynxSwiperView extends UIGroup<android.widget.FrameLayout> {
    public LynxSwiperView(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.FrameLayout createView(Context context) {
        return new android.widget.FrameLayout(context);
    }
}
