// Stand-in for the template engine's prop setter of simple elements: sets the props every element
// has (here, its name).
package com.zenlafen.tasm.behavior.ui.view;

import com.zenlafen.tasm.behavior.o;
import com.zenlafen.tasm.behavior.ui.LynxBaseUI;

public class UISimpleView$$PropsSetter {
    public void a(LynxBaseUI ui, String name, o props) {
        if ("name".equals(name)) {
            ui.setName(props.c(name));
        }
    }
}
