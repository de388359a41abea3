/*
 * Extends DouyinCallbackActivity and adds instrumentation to its lifecycle overrides before
 * delegating to the base class. Every override except onWindowFocusChanged first reports the event
 * to HeliosActivityUtils, then calls super. onCreate, onStart and onResume also wrap the super
 * call between ActivityAgent.onTrace markers: true before it and false after, each passing this
 * class's fully qualified name and the method name.
 */
package com.bytedance.heycan.account.service

import android.os.Bundle
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.sdk.account.platform.douyin.DouyinCallbackActivity

class DouyinEntryActivity : DouyinCallbackActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The Helios hook runs before super, so it sees each event before the base activity
        // handles it.
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onCreate", false)
    }

    override fun onDestroy() {
        // Destroy, pause and stop get only the Helios hook, with no trace markers.
        HeliosActivityUtils.onActivityDestroy(this)
        
        super.onDestroy()
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        
        super.onPause()
    }

    public override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onResume", false)
    }

    public override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        
        super.onStop()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        ActivityAgent.onTrace("com.bytedance.heycan.account.service.DouyinEntryActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasWindowFocus)
    }
}
