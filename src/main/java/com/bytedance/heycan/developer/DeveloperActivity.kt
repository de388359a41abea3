/*
 * Hosts the activity_developer layout and finishes when the close view is tapped. Each lifecycle
 * callback first reports to HeliosActivityUtils and then calls the superclass method. In onCreate,
 * onStart and onResume, ActivityAgent.onTrace marks the start with true and the end with false
 * around that work. onWindowFocusChanged sends a start mark before its superclass call.
 */
package com.bytedance.heycan.developer

import android.os.Bundle
import android.view.View
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.util.BaseActivity

class DeveloperActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Helios is notified before super.onCreate, so it records creation before any base-class
        // work runs.
        HeliosActivityUtils.onActivityCreated(this, savedInstanceState)
        // Pairs with the false call at the end of onCreate; both calls pass the same class and
        // method names.
        ActivityAgent.onTrace("com.bytedance.heycan.developer.DeveloperActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer)
        // findViewById returns null when the layout has no view with this id, and then no listener
        // is set.
        findViewById<View>(R.id.close)?.setOnClickListener { finish() }
        ActivityAgent.onTrace("com.bytedance.heycan.developer.DeveloperActivity", "onCreate", false)
    }

    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPaused(this)
        super.onPause()
    }

    /**
     * Declared public, which widens the protected visibility of the inherited callback.
     */
    public override fun onResume() {
        HeliosActivityUtils.onActivityResumed(this)
        ActivityAgent.onTrace("com.bytedance.heycan.developer.DeveloperActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.developer.DeveloperActivity", "onResume", false)
    }

    public override fun onStart() {
        HeliosActivityUtils.onActivityStarted(this)
        ActivityAgent.onTrace("com.bytedance.heycan.developer.DeveloperActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.developer.DeveloperActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStopped(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.bytedance.heycan.developer.DeveloperActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
