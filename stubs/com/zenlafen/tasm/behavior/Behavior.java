// Stand-in for the template engine's custom element: a tag name and what it is made of (a UI, a
// flattened UI or a layout node). The defaults make none.
package com.zenlafen.tasm.behavior;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;
import com.zenlafen.tasm.behavior.ui.LynxFlattenUI;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class Behavior {
    private final String name;
    private final boolean flatten;

    public Behavior(String name) {
        this(name, false);
    }

    public Behavior(String name, boolean flatten) {
        this.name = name;
        this.flatten = flatten;
    }

    public String getName() {
        return name;
    }

    public boolean supportUIFlatten() {
        return flatten;
    }

    public LynxUI<?> createUI(LynxContext context) {
        throw new UnsupportedOperationException(name + " has no UI");
    }

    public LynxFlattenUI createFlattenUI(LynxContext context) {
        throw new UnsupportedOperationException(name + " has no flattened UI");
    }

    public ShadowNode createShadowNode() {
        throw new UnsupportedOperationException(name + " has no layout node");
    }
}
