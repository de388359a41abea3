// Stand-in for the template engine's inline image: a layout node.
package com.zenlafen.tasm.ui.image;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class FrescoInlineImageShadowNode extends ShadowNode {
}
