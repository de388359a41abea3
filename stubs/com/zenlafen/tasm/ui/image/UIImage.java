// Stand-in for the template engine's own image element, on its pipeline's image view.
package com.zenlafen.tasm.ui.image;

import android.content.Context;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

public class UIImage extends LynxUI<FrescoImageView> {
    public UIImage(LynxContext context) {
        super(context);
    }

    @Override
    protected FrescoImageView createView(Context context) {
        return new FrescoImageView(context);
    }
}
