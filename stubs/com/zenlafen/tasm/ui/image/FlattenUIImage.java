// Stand-in for the template engine's flattened image element.
package com.zenlafen.tasm.ui.image;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxFlattenUI;

public class FlattenUIImage extends LynxFlattenUI {
    public FlattenUIImage(LynxContext context) {
        super(context);
    }
}
