/*
 * An activity that sets no content view and only wraps onCreate, onStart and onResume in entry and
 * exit trace calls; onWindowFocusChanged records only an entry trace around its super call.
 */
package com.lm.components.lynxdevtools

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent

class LynxScanActivity : AppCompatActivity() {

    /**
     * Nothing here reads the launching intent or calls setResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxScanActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxScanActivity", "onCreate", false)
    }

    override fun onResume() {
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxScanActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxScanActivity", "onResume", false)
    }

    override fun onStart() {
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxScanActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxScanActivity", "onStart", false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxScanActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
