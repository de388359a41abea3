// Stand-in for the template engine's prop setter of inline images: src and mode.
package com.zenlafen.tasm.behavior.shadow.text;

import com.zenlafen.tasm.behavior.o;
import com.zenlafen.tasm.behavior.shadow.ShadowNode;

public class AbsInlineImageShadowNode$$PropsSetter {
    public void a(ShadowNode node, String key, o props) {
        AbsInlineImageShadowNode image = (AbsInlineImageShadowNode) node;
        if ("src".equals(key)) {
            image.setSource(props.c(key));
        } else if ("mode".equals(key)) {
            image.setMode(props.c(key));
        }
    }
}
