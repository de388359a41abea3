// Stand-in for the template engine's x-overlay element: an element on a plain frame.
package com.bytedance.ies.xelement.overlay;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.UIGroup;

public class LynxOverlayViewProxy extends UIGroup<android.widget.FrameLayout> {
    public LynxOverlayViewProxy(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.FrameLayout createView(Context context) {
        return new android.widget.FrameLayout(context);
    }
}
