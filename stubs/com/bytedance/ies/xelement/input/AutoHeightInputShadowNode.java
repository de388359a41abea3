// Stand-in for the template engine's auto-height input: a layout node.
package com.bytedance.ies.xelement.input;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class AutoHeightInputShadowNode extends ShadowNode {
}
