// Stand-in for the container framework's template-view service: bound to a host (a), and builds a
// container for a service loader (b).
package com.bytedance.ies.bullet.service.base.c;

public interface b_2 {
    void a(com.bytedance.ies.bullet.service.base.a.b_2 host);

    c_2 b(com.bytedance.ies.bullet.service.base.a.b_2 loader);
}
