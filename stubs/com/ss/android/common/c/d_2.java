// Stand-in for the common process info: c() the current process of the app.
package com.ss.android.common.c;

import android.app.Application;
import android.content.Context;

public class d_2 {
    public final String processName;

    private d_2(String processName) {
        this.processName = processName;
    }

    public static d_2 c(Context context) {
        String name = Application.getProcessName();
        return new d_2(name == null ? context.getPackageName() : name);
    }
}
