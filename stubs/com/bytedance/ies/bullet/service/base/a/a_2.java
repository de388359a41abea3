// Stand-in for the container framework's context builder: the Android context, the debug switch
// and the services local to one container (a).
package com.bytedance.ies.bullet.service.base.a;

import android.content.Context;

import com.bytedance.ies.bullet.service.base.b.f;

public class a_2 {
    public final Context context;
    public final boolean debug;
    public final f.a_2 a = new f.a_2();

    public a_2(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }
}
