// Stand-in for the container framework's service loader of one business id: finds a service by
// type among the container's own services, then among those registered process-wide.
package com.bytedance.ies.bullet.service.base.a;

import android.content.Context;

import com.bytedance.ies.bullet.service.base.b.e;

public class b_2 {
    public final String bid;
    private final a_2 builder;

    public b_2(String bid, a_2 builder) {
        this.bid = bid;
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context;
    }

    public boolean isDebug() {
        return builder.debug;
    }

    public <T> T a(Class<T> type) {
        T local = builder.a.get(type);
        return local != null ? local : e.b.a(type);
    }
}
