// Stand-in for the template kit's base client: the application and debug switch it was built with.
package com.bytedance.ies.bullet.service.base.c;

import android.app.Application;

public class a_2 {
    public final Application application;
    public final boolean debug;

    public a_2(Application application, boolean debug) {
        this.application = application;
        this.debug = debug;
    }
}
