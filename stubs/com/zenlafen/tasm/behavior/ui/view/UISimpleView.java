// Stand-in for the template engine's element with one view and no child elements.
package com.zenlafen.tasm.behavior.ui.view;

import android.view.View;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public abstract class UISimpleView<T extends View> extends LynxUI<T> {
    public UISimpleView(LynxContext context) {
        super(context);
    }
}
