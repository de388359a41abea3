// Stand-in for the template engine's prop setter of list elements: the common props.
package com.zenlafen.tasm.behavior.ui.list;

import com.zenlafen.tasm.behavior.ui.UIGroup$$PropsSetter;

public class UIList$$PropsSetter extends UIGroup$$PropsSetter {
}
