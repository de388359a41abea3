// Stand-in for the template engine's text layout node.
package com.zenlafen.tasm.behavior.shadow.text;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class TextShadowNode extends ShadowNode {
}
