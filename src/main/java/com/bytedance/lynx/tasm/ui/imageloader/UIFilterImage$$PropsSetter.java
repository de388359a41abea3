/*
 * Applies the two filter properties by name to a UIFilterImage and hands every other property to
 * the plain image setter.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import com.zenlafen.tasm.behavior.o;
import com.zenlafen.tasm.behavior.ui.LynxBaseUI;

import java.lang.reflect.InvocationTargetException;

public class UIFilterImage$$PropsSetter extends UIImage$$PropsSetter {
    @Override
    public void a(LynxBaseUI ui, String name, o props) throws IllegalAccessException, InvocationTargetException {
        // A UI that is not a UIFilterImage fails here with ClassCastException, even for keys that
        // the parent setter would handle.
        final UIFilterImage view = (UIFilterImage) ui;
        switch (name) {
            case "blur-radius": {
                view.setBlurRadius(props.c(name));
                break;
            }
            case "drop-shadow": {
                view.setDropShadow(props.c(name));
                break;
            }
            default: {
                super.a(ui, name, props);
            }
        }
    }
}
