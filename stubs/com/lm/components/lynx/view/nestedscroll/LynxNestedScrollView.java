// Stand-in for the template engine's x-scroll-view element (nested scrolling): an element on a plain NestedScrollView.
package com.lm.components.lynx.view.nestedscroll;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class LynxNestedScrollView extends LynxUI<androidx.core.widget.NestedScrollView> {
    public LynxNestedScrollView(LynxContext context) {
        super(context);
    }

    @Override
    protected androidx.core.widget.NestedScrollView createView(Context context) {
        return new androidx.core.widget.NestedScrollView(context);
    }
}
