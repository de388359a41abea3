/*
 * An activity with no screen logic of its own: it extends BaseActivity and wraps each lifecycle
 * callback with two monitoring calls. For create, start and resume, ActivityAgent.onTrace calls
 * with true and false sit on either side of the super call. Every override except
 * onWindowFocusChanged starts with its Helios hook.
 */
package com.bytedance.heycan.init.sdk.core

import android.os.Bundle
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.helios.sdk.utils.HeliosActivityUtils

class NotifyActivity: BaseActivity() {
    /**
     * Each lifecycle override calls its HeliosActivityUtils hook first, before tracing and super.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        // The true and false marks bracket super.onCreate, so the traced span covers only
        // BaseActivity's own onCreate work and not the Helios hook.
        ActivityAgent.onTrace("com.bytedance.heycan.init.sdk.core.NotifyActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.init.sdk.core.NotifyActivity", "onCreate", false)
    }

    /**
     * Destroy, pause and stop get only the Helios hook and no ActivityAgent tracing.
     */
    protected override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this)
        super.onDestroy()
    }

    protected override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
    }

    public override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.init.sdk.core.NotifyActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.init.sdk.core.NotifyActivity", "onResume", false)
    }

    public override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.init.sdk.core.NotifyActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.init.sdk.core.NotifyActivity", "onStart", false)
    }

    protected override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    /**
     * Focus changes skip the Helios hook and make a single onTrace call, with true, before super.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.bytedance.heycan.init.sdk.core.NotifyActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
