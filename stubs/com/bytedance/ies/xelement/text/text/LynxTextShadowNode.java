// Stand-in for the template engine's x-text: a layout node.
package com.bytedance.ies.xelement.text.text;

import com.zenlafen.tasm.behavior.shadow.text.TextShadowNode;

public class LynxTextShadowNode extends TextShadowNode {
}
