package com.bytedance.account.sdk.login.thirdparty;

import android.view.View;

/**
 * Drops clicks that arrive within intervalMillis of an accepted click. enabled is static, so one
 * accepted click blocks every debounced listener, on any view, until the reset runs.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    static boolean enabled = true;

    public long intervalMillis = 500;

    private static final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    public abstract void onDebouncedClick(View view);

    public DebouncedClickListener() {
    }

    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
    
    @Override
    public final void onClick(View view) {
        if (enabled) {
            enabled = false;
            // The reset is posted on the clicked view's queue; with the default it fires 500 ms
            // later.
            view.postDelayed(resetRunnable, intervalMillis);
            onDebouncedClick(view);
        }
    }
}
