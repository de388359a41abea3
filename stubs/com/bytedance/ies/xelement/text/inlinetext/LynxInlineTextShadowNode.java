// Stand-in for the template engine's x-inline-text: a layout node.
package com.bytedance.ies.xelement.text.inlinetext;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class LynxInlineTextShadowNode extends ShadowNode {
}
