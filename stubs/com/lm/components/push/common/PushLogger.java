// Stand-in for the push module's static logger: forwards to the logger the app gave PushSdk.
package com.lm.components.push.common;

import com.lm.components.push.PushSdk;
import com.lm.components.push.api.Logger2;

public class PushLogger {
    public static void info(String tag, String msg) {
        Logger2 logger = PushSdk.INSTANCE.getLogger();
        if (logger != null) logger.info(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger2 logger = PushSdk.INSTANCE.getLogger();
        if (logger != null) logger.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger2 logger = PushSdk.INSTANCE.getLogger();
        if (logger != null) logger.error(tag, msg, new RuntimeException(msg));
    }
}
