// Stand-in for the template engine's x-text element: an element on a plain TextView.
package com.bytedance.ies.xelement.text.text;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class LynxTextUI extends LynxUI<android.widget.TextView> {
    public LynxTextUI(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.TextView createView(Context context) {
        return new android.widget.TextView(context);
    }
}
