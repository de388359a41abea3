/*
 * Routes the image element's props by name. The src prop is handled here, and every other name
 * falls through to the group setter.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import com.zenlafen.tasm.behavior.o;
import com.zenlafen.tasm.behavior.ui.LynxBaseUI;
import com.zenlafen.tasm.behavior.ui.UIGroup$$PropsSetter;

import java.lang.reflect.InvocationTargetException;

/**
 * Sets the image element's src; other props go to the common setter.
 */
public class UIImage$$PropsSetter extends UIGroup$$PropsSetter {
    @Override
    public void a(LynxBaseUI ui, String name, o props) throws IllegalAccessException, InvocationTargetException {
        // The value for src is read with props.c and passed to setSrc.
        if ("src".equals(name)) {
            ((UIImage) ui).setSrc(props.c(name));
        } else {
            // Any other prop name is delegated unchanged.
            super.a(ui, name, props);
        }
    }
}
