// Stand-in for the template engine's x-inline-image: a layout node.
package com.bytedance.ies.xelement.text.inlineimage;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class LynxInlineImageShadowNode extends ShadowNode {
}
