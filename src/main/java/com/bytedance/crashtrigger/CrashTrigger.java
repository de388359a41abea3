/*
 * Starts shake detection and shares one config between the shake detector and the crash factory.
 */
package com.bytedance.crashtrigger;

import android.content.Context;

import com.bytedance.crashtrigger.config.CrashConfig;
import com.bytedance.crashtrigger.config.Defaults;
import com.bytedance.crashtrigger.shake.ShakeDetector;
import com.bytedance.crashtrigger.factory.CrashFactory;

public class CrashTrigger {
    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, CrashConfig config) {
        // A null config is replaced by one built from Defaults, so both consumers below always
        // receive a non-null config.
        if (config == null) {
            config = new CrashConfig.ConfigBuilder()
                    .setThreshold(Defaults.defaultThreshold)
                    .setSleepDuration(Defaults.defaultSleepDuration)
                    .build();
        }
        ShakeDetector.getInstance().init(context, config);
        CrashFactory.applyConfig(config);
    }
}
