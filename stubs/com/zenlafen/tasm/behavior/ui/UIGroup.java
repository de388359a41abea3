// Stand-in for the template engine's element that holds child elements in its view group.
package com.zenlafen.tasm.behavior.ui;

import android.view.ViewGroup;

import com.zenlafen.tasm.behavior.LynxContext;

/**
 * Mirrors child inserts and removals into its view group, but only for children that are LynxUI.
 */
public abstract class UIGroup<T extends ViewGroup> extends LynxUI<T> {
    public UIGroup(LynxContext context) {
        super(context);
    }

    @Override
    public void insertChild(LynxBaseUI child, int index) {
        super.insertChild(child, index);
        if (child instanceof LynxUI) {
            getView().addView(((LynxUI<?>) child).getView(), index);
        }
    }

    @Override
    public void removeChild(LynxBaseUI child) {
        super.removeChild(child);
        if (child instanceof LynxUI) {
            getView().removeView(((LynxUI<?>) child).getView());
        }
    }
}
