/*
 * Forwards each lifecycle step of an inherited third-party login callback activity to two hooks,
 * then lets the superclass do the real work. HeliosActivityUtils is told about create, start,
 * resume, pause, stop and destroy. ActivityAgent gets trace markers: a call with true before the
 * superclass call and, for create, start and resume, a call with false after it. The trace calls
 * name the class by a literal string, so moving or renaming the class means editing every one of
 * them.
 */
package com.bytedance.account.sdk.login.entry;

import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.helios.sdk.utils.HeliosActivityUtils;
import com.bytedance.sdk.account.platform.douyin.DouyinCallbackActivity;

public class DouyinEntryActivity extends DouyinCallbackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle hook runs before super.onCreate, so it sees creation ahead of anything the
        // parent class does with the saved state.
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.DouyinEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.DouyinEntryActivity", "onCreate", false);
    }

    @Override
    public void onStart() {
        HeliosActivityUtils.onActivityStart(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.DouyinEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.DouyinEntryActivity", "onStart", false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the opening trace call is made here; unlike create, start and resume, no closing
        // call follows super.
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.DouyinEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        HeliosActivityUtils.onActivityResume(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.DouyinEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.entry.DouyinEntryActivity", "onResume", false);
    }

    /**
     * Pause, stop and destroy report only to the lifecycle hook, always before the superclass
     * call, and record no trace markers.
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
