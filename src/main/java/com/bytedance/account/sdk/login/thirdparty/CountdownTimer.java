/*
 * Counts down in whole seconds and reports each remaining value to the TickListener. start reports
 * the full count at once, and each tick message then lowers it by one and re-arms for the next
 * second only while it is above 0. With 3 seconds, onTick receives 3 at once, then 2, 1 and 0 at
 * one-second steps. restart clears any pending tick before starting again.
 */
package com.bytedance.account.sdk.login.thirdparty;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * 倒计时, 精度：秒
 */
public final class CountdownTimer {

    private long remainingSeconds;

    private final long totalSeconds;

    private final TickListener listener;

    private final Handler handler;

    public CountdownTimer(int seconds, TickListener listener) {
        this.totalSeconds = seconds;
        this.listener = listener;
        this.handler = new TickHandler(this);
    }

    public void start() {
        remainingSeconds = totalSeconds;

        // A zero or negative total reports 0 once and schedules nothing.
        if (remainingSeconds <= 0) {
            remainingSeconds = 0;
        } else {
            handler.sendEmptyMessageDelayed(TickHandler.MSG_TICK, 1000);
        }

        if (listener != null) {
            listener.onTick(remainingSeconds);
        }
    }

    public void stop() {
        handler.removeMessages(TickHandler.MSG_TICK);
    }

    public void restart() {
        stop();
        start();
    }

    public void tick(Message message) {

        remainingSeconds--;

        // Reaching 0 stops re-arming, so 0 is reported exactly once.
        if (remainingSeconds <= 0) {
            remainingSeconds = 0;
        } else {
            handler.sendEmptyMessageDelayed(TickHandler.MSG_TICK, 1000);
        }

        if (listener != null) {
            listener.onTick(remainingSeconds);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the timer, which must
     * therefore have one. The SoftReference lets the timer be collected while a tick is pending.
     */
    private static class TickHandler extends Handler {

        public static final int MSG_TICK = 101;

        private final SoftReference<CountdownTimer> timerRef;

        TickHandler(CountdownTimer timer) {
            this.timerRef = new SoftReference<>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            // A tick is dropped if the timer has already been collected.
            if (timerRef != null && timerRef.get() != null) {
                timerRef.get().tick(msg);
            }
        }
    }

    public interface TickListener {

        void onTick(long secondsLeft);
    }
}
