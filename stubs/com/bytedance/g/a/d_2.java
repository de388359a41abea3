// Stand-in for the template kit's view service: builds, for a service loader, an engine view with
// the loader's view parameters (modules, global props, client) inside a container.
package com.bytedance.g.a;

import com.bytedance.g.a.e.b_2;
import com.bytedance.ies.bullet.service.base.c.a_2;
import com.zenlafen.tasm.LynxView;

import java.util.Map;

public class d_2 implements com.bytedance.ies.bullet.service.base.c.b_2 {
    public final a_2 baseClient;
    private com.bytedance.ies.bullet.service.base.a.b_2 host;

    public d_2(a_2 baseClient) {
        this.baseClient = baseClient;
    }

    @Override
    public void a(com.bytedance.ies.bullet.service.base.a.b_2 host) {
        this.host = host;
    }

    @Override
    public com.bytedance.ies.bullet.service.base.c.c_2 b(com.bytedance.ies.bullet.service.base.a.b_2 loader) {
        c_2 config = loader.a(c_2.class);
        LynxView view = new LynxView(loader.getContext());
        if (config == null) {
            return new com.bytedance.ies.bullet.service.base.c.c_2(view, null);
        }
        for (Map.Entry<String, b_2> module : config.o.entrySet()) {
            view.registerModule(module.getKey(), module.getValue().moduleClass, module.getValue().param);
        }
        view.setGlobalProps(config.m);
        view.addLynxViewClient(config.client);
        return new com.bytedance.ies.bullet.service.base.c.c_2(view, config.q);
    }
}
