// Stand-in for the template engine's view element.
package com.zenlafen.tasm.behavior.ui.view;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.UIGroup;

/**
 * Holds its children in an a_2 FrameLayout.
 */
public class UIView extends UIGroup<a_2> {
    public UIView(LynxContext context) {
        super(context);
    }

    @Override
    protected a_2 createView(Context context) {
        return new a_2(context);
    }
}
