// Stand-in for the template engine's image url resolution: a relative src is taken against the
// template's own url; an empty src stays empty.
package com.zenlafen.tasm.behavior.ui.image;

import android.net.Uri;

import com.zenlafen.tasm.behavior.LynxContext;

public final class a_2 {
    private a_2() {
    }

    public static String a(LynxContext context, String src) {
        if (src == null || src.isEmpty() || Uri.parse(src).getScheme() != null || context == null || context.getTemplateUrl() == null) {
            return src;
        }
        Uri base = Uri.parse(context.getTemplateUrl());
        String path = base.getPath() == null ? "/" : base.getPath();
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        return base.buildUpon().encodedPath(src.startsWith("/") ? src : dir + src).clearQuery().build().toString();
    }
}
