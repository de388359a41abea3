// Stand-in for the template engine's prop setter of group elements: sets the props every element
// has (here, its name).
package com.zenlafen.tasm.behavior.ui;

import com.zenlafen.tasm.behavior.o;

import java.lang.reflect.InvocationTargetException;

public class UIGroup$$PropsSetter {
    public void a(LynxBaseUI ui, String name, o props) throws IllegalAccessException, InvocationTargetException {
        if ("name".equals(name)) {
            ui.setName(props.c(name));
        }
    }
}
