// Stand-in for the template engine's swiper element.
package com.zenlafen.tasm.behavior.ui.swiper;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.view.UIView;

public class XSwiperUI extends UIView {
    public XSwiperUI(LynxContext context) {
        super(context);
    }
}
