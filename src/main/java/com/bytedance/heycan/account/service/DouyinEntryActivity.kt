package com.bytedance.heycan.account.service

import android.os.Bundle
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent

/**
 * Each lifecycle hook makes its extra call before delegating to the base class, so that call runs
 * ahead of the base behaviour.
 */
class DouyinEntryActivity : com.bytedance.sdk.account.platform.douyin.a_2() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        com.bytedance.helios.sdk.utils.a_2.a(this, savedInstanceState)
        // The true and false marks bracket only the super call, so the traced span leaves out the
        // preceding call.
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onCreate", false)
    }

    override fun onDestroy() {
        com.bytedance.helios.sdk.utils.a_2.e(this)
        
        super.onDestroy()
    }

    override fun onPause() {
        com.bytedance.helios.sdk.utils.a_2.c(this)
        
        super.onPause()
    }

    public override fun onResume() {
        com.bytedance.helios.sdk.utils.a_2.b(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onResume", false)
    }

    public override fun onStart() {
        com.bytedance.helios.sdk.utils.a_2.a(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onStart", false)
    }

    override fun onStop() {
        com.bytedance.helios.sdk.utils.a_2.d(this)
        
        super.onStop()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // Only the entry mark is sent here; nothing follows super.
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasWindowFocus)
    }
}
