/*
 * Dev tools screen: onCreate wires the close, popup-dismiss and Go listeners onto the inflated
 * layout and queues the schema item, while onActivityResult routes a returned string either to
 * debug mode or to the dev tools context. The popup overlay is state shared by those pieces: the
 * schema item shows it, and the Go button or a tap on the overlay hides it. Lifecycle callbacks
 * are bracketed by entry and exit calls to a tracing agent.
 */
package com.lm.components.lynxdevtools

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent

class LynxDevToolsActivity : AppCompatActivity() {

    /**
    This method is triggered when an activity we launch sets a result.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatch is on the result code, not the request code, so any launched activity that
        // returns 1002 or 1003 triggers these branches.
        when(resultCode) {
            // scanned schema: open it in debug mode
            1002 -> {
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        // If the intent, its extras or the "result" string is missing, nothing
                        // happens and this screen stays open.
                        extras.getString("result")?.let {
                            DevToolsHelper.gotoDebugMode(this, it)
                            finish()
                        }
                    }
                }
            }
            // scanned tid QR code: hand it to the dev tools context
            1003 -> {
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        extras.getString("result")?.let {
                            DevToolsHelper.devToolsContext.goToTidQrCodeCallback(it)
                            finish()
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The true flag marks entry and the matching false call below marks exit, so the trace
        // spans super.onCreate and all of the view setup.
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxDevToolsActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lynx_devtools)
        findViewById<ImageView>(R.id.closeIcon).setOnClickListener(CloseClickListener(this))
        findViewById<FrameLayout>(R.id.popupWindow).setOnClickListener(PopupClickListener(this))
        findViewById<TextView>(R.id.goLynxBtn).setOnClickListener(GoClickListener(this))
        val itemGroup = findViewById<LinearLayout>(R.id.itemGroup)
        // Posting defers the item until the group's message queue runs after onCreate returns, so
        // it is appended after the children already inflated from the layout.
        itemGroup.post(AddSchemaItemRunnable(itemGroup, this))
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxDevToolsActivity", "onCreate", false)
    }

    override fun onResume() {
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxDevToolsActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxDevToolsActivity", "onResume", false)
    }

    override fun onStart() {
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxDevToolsActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxDevToolsActivity", "onStart", false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.lm.components.lynxdevtools.LynxDevToolsActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
