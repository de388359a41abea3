// Stand-in for the template engine's svg element: an element on a plain ImageView.
package com.zenlafen.component.svg;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class UISvg extends LynxUI<android.widget.ImageView> {
    public UISvg(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.ImageView createView(Context context) {
        return new android.widget.ImageView(context);
    }
}
