// Stand-in for the template engine's auto-sized image: a layout node.
package com.zenlafen.tasm.image;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class AutoSizeImage extends ShadowNode {
}
