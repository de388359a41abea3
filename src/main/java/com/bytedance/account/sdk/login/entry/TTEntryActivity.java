/*
 * Same instrumentation shell as the other entry activity, here around a different inherited
 * callback activity. HeliosActivityUtils is called at create, start, resume, pause, stop and
 * destroy, each time before the superclass. ActivityAgent brackets onCreate, onStart and onResume
 * with a true trace before super and a false trace after it; onWindowFocusChanged only gets the
 * opening one. The class name appears as a string literal in each trace call and must match the
 * real class.
 */
package com.bytedance.account.sdk.login.entry;

import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.helios.sdk.utils.HeliosActivityUtils;
import com.bytedance.sdk.account.platform.toutiao.TTCallbackActivity;

/**
 * 回调 Activity
 */

public class TTEntryActivity extends TTCallbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The hook sees the saved state before the parent class handles it.
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.TTEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.TTEntryActivity", "onCreate", false);
    }

    @Override
    public void onStart() {
        HeliosActivityUtils.onActivityStart(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.TTEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.TTEntryActivity", "onStart", false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The focus change is traced on entry only; no trace call follows super here.
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.TTEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        HeliosActivityUtils.onActivityResume(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.TTEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.TTEntryActivity", "onResume", false);
    }

    /**
     * The last three lifecycle steps only notify the lifecycle hook, ahead of super, without trace
     * calls.
     */
    @Override
    protected void onPause() {
        HeliosActivityUtils.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        HeliosActivityUtils.onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this);
        super.onDestroy();
    }
}
