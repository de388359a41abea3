// Stand-in for the template engine's element drawn into its parent's view instead of a view of its
// own.
package com.zenlafen.tasm.behavior.ui;

import com.zenlafen.tasm.behavior.LynxContext;

public class LynxFlattenUI extends LynxBaseUI {
    public LynxFlattenUI(LynxContext context) {
        super(context);
    }
}
