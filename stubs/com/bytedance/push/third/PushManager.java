// Stand-in for the push SDK's vendor channel registry: only the SDK's own channel (2, MYSELF_PUSH)
// is available here; vendor channels need their phone makers' services.
package com.bytedance.push.third;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager inst() {
        return INSTANCE;
    }

    public boolean isPushAvailable(Context context, int type) {
        return type == 2;
    }
}
