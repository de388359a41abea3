/*
 * Guide screen that offers to bind the account through the AccountBinder service or to skip.
 * Either path opens ProfileActivity with "close" set, and when the block given to
 * launchActivityForResult runs, this screen finishes with RESULT_OK. Tapping bind starts binding
 * and reports a click event. A failed bind only shows a toast, so the screen stays open for
 * another try. toString returns a fixed page label, which is used as from_page in both the bind
 * call and the report.
 */
package com.bytedance.heycan.account.setting.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.edit.ProfileActivity
import com.bytedance.heycan.account.service.BindingServiceFactory
import com.bytedance.heycan.account.service.bind.AccountBinder
import com.bytedance.heycan.account.service.bind.PlatformBindService
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.CoroutineUtils

class VegaBindingActivity : BaseActivity() {

    /**
     * The service is looked up by class once, at construction, and held for the activity's life.
     */
    private val bindingService: PlatformBindService =
        BindingServiceFactory.getService(AccountBinder::class.java)

    override fun onCreate(bundle: Bundle?) {
        HeliosActivityUtils.onActivityCreate(this, bundle)
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.guide.VegaBindingActivity", "onCreate", true)
        super.onCreate(bundle)
        setContentView(R.layout.activity_bind_vega_layout)

        // The !! throws if the layout lacks this view.
        findViewById<View>(R.id.btn_bind)!!.setOnClickListener {
            startBinding()
            // The report is sent as soon as binding starts, whatever its outcome. from_page comes
            // from toString and is always "first_sign_in".
            AccountDependencies.instance.reporter(
                "bind_button_click",
                mapOf(
                    "bind_app" to "videocut",
                    "from_page" to toString()
                )
            )
        }

        findViewById<View>(R.id.tv_skip)!!.setOnClickListener {
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("close", true)
            // The skip path leads to the same ProfileActivity result handling as a successful
            // bind.
            launchActivityForResult(intent) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.guide.VegaBindingActivity", "onCreate", false)
    }

    fun startBinding() {
        // toString is passed as the fromPage argument.
        this.bindingService.bind(this, toString(), {
            // The success toast uses the application context.
            AccountDependencies.instance.toast(applicationContext, getString(R.string.bind_success))
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("close", true)
            launchActivityForResult(intent) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }, { _, msg ->
            //进行Toast
            CoroutineUtils.launchInScope {
                // When the service gives no message, the fallback text is the bind_failed string
                // resource.
                AccountDependencies.instance.toast(this@VegaBindingActivity, msg ?: getString(R.string.bind_failed))
            }
        })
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
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.guide.VegaBindingActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.guide.VegaBindingActivity", "onResume", false)
    }

    override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.guide.VegaBindingActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.guide.VegaBindingActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace(
            "com.bytedance.heycan.account.setting.guide.VegaBindingActivity",
            "onWindowFocusChanged",
            true
        )
        super.onWindowFocusChanged(hasFocus)
    }

    override fun toString(): String {
        // This value labels the page for the bind service and for reporting, so changing it
        // changes the reported from_page.
        return "first_sign_in"
    }
}
