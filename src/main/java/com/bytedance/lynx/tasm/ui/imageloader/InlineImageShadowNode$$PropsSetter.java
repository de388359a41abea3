/*
 * Routes every property update for the inline image shadow node straight to the inherited setter,
 * adding no keys of its own.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import com.zenlafen.tasm.behavior.o;
import com.zenlafen.tasm.behavior.shadow.ShadowNode;
import com.zenlafen.tasm.behavior.shadow.text.AbsInlineImageShadowNode$$PropsSetter;

public class InlineImageShadowNode$$PropsSetter extends AbsInlineImageShadowNode$$PropsSetter {
    @Override
    public void a(ShadowNode node, String key, o props) {
        super.a(node, key, props);
    }
}
