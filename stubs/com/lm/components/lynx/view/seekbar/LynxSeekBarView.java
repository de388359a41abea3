// Stand-in for the template engine's x-seekbar element: an element on a plain SeekBar.
package com.lm.components.lynx.view.seekbar;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class LynxSeekBarView extends LynxUI<android.widget.SeekBar> {
    public LynxSeekBarView(LynxContext context) {
        super(context);
    }

    @Override
    protected android.widget.SeekBar createView(Context context) {
        return new android.widget.SeekBar(context);
    }
}
