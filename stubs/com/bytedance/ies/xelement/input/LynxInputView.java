// Stand-in for the template engine's x-input element: an element on a plain EditText.
package com.bytedance.ies.xelement.input;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class LynxInputView extends LynxUI<android.widget.EditText> {
    public LynxInputView(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.EditText createView(Context context) {
        return new android.widget.EditText(context);
    }
}
