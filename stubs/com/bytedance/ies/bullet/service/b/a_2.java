// Stand-in for the container framework's schema handler: keeps the reporter its events go to and
// its options.
package com.bytedance.ies.bullet.service.b;

import com.bytedance.ies.bullet.service.base.f;
import com.bytedance.ies.bullet.service.base.h;
import com.bytedance.ies.bullet.service.base.o;

public class a_2 implements f {
    public final h reporter;
    public final o options;

    public a_2(h reporter, o options) {
        this.reporter = reporter;
        this.options = options;
    }
}
