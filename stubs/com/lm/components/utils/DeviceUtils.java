// Stand-in for the components' device utils: the device id is the system's Android id for the
// context AppUtils (or ComponentUtils) holds, null before there is one.
package com.lm.components.utils;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getDeviceId() {
        Context ctx = AppUtils.context();
        if (ctx == null) {
            return null;
        }
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
