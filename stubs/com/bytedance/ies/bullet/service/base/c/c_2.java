// Stand-in for the container framework's template container around one engine view: loads a
// template url into it (a), passes events to the page (a with a name), and shows (b), hides (c)
// and destroys (d) it.
package com.bytedance.ies.bullet.service.base.c;

import android.net.Uri;
import android.view.View;

import com.bytedance.ies.bullet.service.base.m;
import com.bytedance.ies.bullet.service.base.r;
import com.zenlafen.react.bridge.JavaOnlyArray;
import com.zenlafen.tasm.LynxView;

public class c_2 {
    private final LynxView view;
    private final Object templateData;

    public c_2(LynxView view, Object templateData) {
        this.view = view;
        this.templateData = templateData;
    }

    public View a() {
        return view;
    }

    public void a(String url, m callback) {
        if (url == null || url.isEmpty() || Uri.parse(url).getScheme() == null) {
            callback.a(-1, "bad template url: " + url);
            return;
        }
        view.renderTemplateUrl(url, templateData);
        r result = new r();
        result.s_2 = url;
        callback.a(result);
    }

    public void a(String eventName, Object params) {
        view.sendGlobalEvent(eventName, (JavaOnlyArray) params);
    }

    public void b() {
        view.onEnterForeground();
    }

    public void c() {
        view.onEnterBackground();
    }

    public void d() {
        view.destroy();
    }
}
