/*
 * Receives deep-link intents, hands each URI to the home screen or to AppRouter, and then
 * finishes. A launcher launch into an existing task ends at once. With a URI and user agreement,
 * the URI is routed once the login LiveData is true. In every other case, the home screen opens
 * with the URI as its data. Lifecycle overrides forward to Helios and trace hooks.
 */
package com.bytedance.heycan.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.api.builder.HomeIntent
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.ui.util.BaseActivity

/**
 * 桥接Activity，用以打开主页并分发DeeplinkIntent。
 */
class HeycanDeeplinkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        // A launcher intent that arrives when this is not the task root ends here, leaving the
        // running task as it is without starting a home screen.
        if (!isTaskRoot) {
            intent?.let {
                val action = it.action
                if (it.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onCreate", false)
                    return
                }
            }
        }

        // Routing needs both a URI and the agreement flag; without either, the home screen gets
        // the URI instead, which may be null.
        if (intent.data != null && HomepageConfig.HomepagePreferences.hasUserAgreed) {
            // When createdCount is 1, the home screen is started before routing.
            if (AppForegroundMonitor.createdCount == 1) {
                openHome(null)
            }
            handleDeeplink(intent.data!!)
        } else {
            openHome(intent.data)
        }
        finish()
        ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onCreate", false)
    }

    private fun handleDeeplink(uri: Uri) {
        // A null or false login state counts as logged out, and routing is deferred.
        if (AppInfo.loginStateLiveData.value != true) {
            // The observer ignores non-true updates, then on the first true value removes itself
            // and routes once.
            AppInfo.loginStateLiveData.observeForever(object : Observer<Boolean> {
                override fun onChanged(it: Boolean?) {
                    onLoginStateChanged(it)
                }

                fun onLoginStateChanged(state: Boolean?) {
                    if (state == true) {
                        AppInfo.loginStateLiveData.removeObserver(this)
                        // Devtool handling of the intent runs before routing on both paths.
                        LynxConfig.handleDevtoolIntent(intent)
                        AppRouter.route(this@HeycanDeeplinkActivity, uri, false)
                    }
                }
            })
        } else {
            LynxConfig.handleDevtoolIntent(intent)
            AppRouter.route(this, uri, false)
        }
    }

    private fun openHome(uri: Uri?) {
        val homeIntent = HomeIntent.builder(this).build()
        // A null uri leaves the home intent without data.
        homeIntent.data = uri
        startActivity(homeIntent)
        finish()
    }

    override fun isSwipeBackEnabled(): Boolean = false

    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this)
        super.onDestroy()
    }

    /**
     * Each lifecycle override calls its Helios hook before the superclass method.
     */
    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
    }

    public override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        // onTrace with true marks the start and with false the end of the traced superclass call.
        ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onResume", false)
    }

    public override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.bytedance.heycan.deeplink.HeycanDeeplinkActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
