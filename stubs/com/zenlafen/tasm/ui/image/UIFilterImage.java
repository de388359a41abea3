// Stand-in for the template engine's own filter-image element.
package com.zenlafen.tasm.ui.image;

import com.zenlafen.tasm.behavior.LynxContext;

public class UIFilterImage extends UIImage {
    public UIFilterImage(LynxContext context) {
        super(context);
    }
}
