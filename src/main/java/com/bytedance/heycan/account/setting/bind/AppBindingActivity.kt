/*
 * Forwards a deeplink from the launching intent to the app's deeplink router, then waits for the
 * routed flow to come back through onNewIntent with a ticket, which it returns to the caller as
 * RESULT_OK. handleDeeplink finishes at once when there is no deeplink or the router declines it.
 * Each onRestart queues a 500 ms delayed message, and onNewIntent removes it before handling the
 * ticket. If the message fires first, the handler reports a cancel and finishes with
 * RESULT_CANCELED. Every exit goes through the overridden finish, which suppresses the transition
 * animation.
 */
package com.bytedance.heycan.account.setting.bind

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.report.ReportManager

class AppBindingActivity : BaseActivity() {
    companion object

    // Treats a return without a result shortly after restart as a cancelled binding
    private val handler = object : Handler(Looper.getMainLooper()) {
        // The message code is not checked, so any message that reaches this handler ends the
        // activity as cancelled.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            ReportManager.putParam("status", "cancel", this@AppBindingActivity)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Each lifecycle callback is wrapped by the Helios hook and a pair of ActivityAgent
        // traces: true before super and false after it.
        HeliosActivityUtils.onActivityCreate(this, bundle)
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.bind.AppBindingActivity", "onCreate", true)
        super.onCreate(bundle)
        handleDeeplink()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.bind.AppBindingActivity", "onCreate", false)
    }

    private fun handleDeeplink() {
        // A null intent and a missing extra are treated alike: the activity closes without setting
        // a result.
        val deeplink = intent?.getStringExtra("deeplink")
        if (deeplink == null) {
            finish()
            return
        }
        // from_page is reported only when the deeplink carries that query parameter.
        Uri.parse(deeplink).getQueryParameter("from_page")?.let {
            ReportManager.putParam("from_page", it)
        }
        // A false return means the router did not take the link, so nothing will come back and the
        // activity closes. On true it stays open for onNewIntent or the restart timeout.
        if (!AccountDependencies.instance.deeplinkRouter(this, Uri.parse(deeplink))) {
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The delay gives onNewIntent a window to remove this message. Without it, returning with
        // no intent would leave the activity open and transparent.
        handler.sendEmptyMessageDelayed(0, 500)
    }

    /**
     * Both extras must be present, but only the ticket is passed back. For example, ticket "t"
     * with appid "a" gives RESULT_OK with ticket "t". Ticket "t" with no appid is reported as a
     * cancel.
     */
    private fun handleTicketResult(intent: Intent?) {
        val ticket = intent?.getStringExtra("ticket")
        val appid = intent?.getStringExtra("appid")
        if (ticket != null && appid != null) {
            val result = Intent()
            result.putExtra("ticket", ticket)
            setResult(Activity.RESULT_OK, result)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
            ReportManager.putParam("status", "cancel", this)
            finish()
        }
    }


    override fun finish() {
        super.finish()
        // Passing 0 for both animations after super.finish removes the exit animation on every
        // finish path.
        overridePendingTransition(0, 0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Removing the pending restart message keeps it from overwriting the ticket result with a
        // cancel.
        handler.removeMessages(0)
        handleTicketResult(intent)
    }

    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
    }

    override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.bind.AppBindingActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.bind.AppBindingActivity", "onResume", false)
    }

    override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.bind.AppBindingActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.bind.AppBindingActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace(
            "com.bytedance.heycan.account.setting.bind.AppBindingActivity",
            "onWindowFocusChanged",
            true
        )
        super.onWindowFocusChanged(hasFocus)
    }
}
