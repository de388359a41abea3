/*
 * Runs the push SDK's message-receiving service with two additions: a failing parent `onCreate` is
 * logged rather than allowed to propagate, and each start command is first reported to
 * `ServiceLifecycle` and only then handed to the parent service.
 */
package com.lm.components.push.internal;

import android.content.Intent;

import com.bytedance.helios.sdk.utils.ServiceLifecycle;
import com.lm.components.push.common.PushLogger;
import com.ss.android.newmedia.message.MessageReceiverService;

public class MessageHandler extends MessageReceiverService {

    @Override
    public void onCreate() {
        PushLogger.debug("yxcore-yxpush", "MessageHandler# onCreate super.MessageReceiverService.onCreate getIMessageDepend");
        // If the parent `onCreate` throws anything, including an `Error`, only its message is
        // logged, and the service carries on running.
        try {
            super.onCreate();
        } catch (Throwable throwable) {
            PushLogger.error("yxcore-yxpush", "MessageHandler# onCreate, throwable msg=" + throwable.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceLifecycle.onStartCommand(this, intent, flags, startId);// 确保调用顺序，劫持添加到super前
        return super.onStartCommand(intent, flags, startId);
    }
}
