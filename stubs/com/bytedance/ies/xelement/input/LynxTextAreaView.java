// Stand-in for the template engine's x-textarea element: an element on a plain EditText.
package com.bytedance.ies.xelement.input;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class LynxTextAreaView extends LynxUI<android.widget.EditText> {
    public LynxTextAreaView(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.EditText createView(Context context) {
        return new android.widget.EditText(context);
    }
}
