// Stand-in for the template engine's root element: the page's size and root font size.
package com.zenlafen.tasm.behavior.ui;

import com.zenlafen.tasm.behavior.LynxContext;

public class UIBody extends LynxBaseUI {
    public UIBody(LynxContext context) {
        super(context);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
