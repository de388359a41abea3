// Stand-in for the event SDK's device-register listener registry.
package com.ss.android.common.applog;

import com.ss.android.deviceregister.e;

public class y {
    public static void a(e.a_2 listener) {
        x.addRegisterListener(listener);
    }
}
