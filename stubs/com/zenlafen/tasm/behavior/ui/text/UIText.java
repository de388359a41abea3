// Stand-in for the template engine's text element.
package com.zenlafen.tasm.behavior.ui.text;

import android.content.Context;
import android.widget.TextView;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

/**
 * Shows the element in a plain TextView.
 */
public class UIText extends LynxUI<TextView> {
    public UIText(LynxContext context) {
        super(context);
    }

    @Override
    protected TextView createView(Context context) {
        return new TextView(context);
    }
}
