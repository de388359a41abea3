// Stand-in for the template engine's x-inline-truncation: a layout node.
package com.bytedance.ies.xelement.text.inlinetruncation;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class LynxInlineTruncationShadowNode extends ShadowNode {
}
