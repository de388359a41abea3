// Stand-in for the device-register SDK's OAID reader: c() the advertising id, null on a device
// without an OAID provider (as on this host).
package com.ss.android.deviceregister.a;

import android.content.Context;

public class m {
    private m() {
    }

    public static m a(Context context) {
        return new m();
    }

    public String c() {
        return null;
    }
}
