// Stand-in for the template engine's x-picker-view-column element: an element on a plain NumberPicker.
package com.bytedance.ies.xelement.pickview;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class LynxPickerViewColumn extends LynxUI<android.widget.NumberPicker> {
    private final com.bytedance.ies.xelement.c.a_2 dataSource;

    public LynxPickerViewColumn(LynxContext context, com.bytedance.ies.xelement.c.a_2 dataSource) {
        super(context);
        this.dataSource = dataSource;
    }

    @Override
    protected android.widget.NumberPicker createView(Context context) {
        return new android.widget.NumberPicker(context);
    }
}
