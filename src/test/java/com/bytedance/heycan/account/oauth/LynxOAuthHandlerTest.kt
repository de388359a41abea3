/*
 * Runs the OAuth bind that a Lynx template starts, from the page router to the bind-success toast,
 * against a local server. The backend host is pointed at LocalServer, Lynx is initialised and a
 * session is opened. The page router then opens the binding screen on the host activity. The test
 * plays the other app's answer into that screen with a ticket and appid, returns the screen's
 * result to the host and polls the main looper until a toast appears.
 */
package com.bytedance.heycan.account.oauth

import android.content.Intent
import android.widget.TextView
import com.bytedance.heycan.R
import com.bytedance.heycan.account.setting.bind.AppBindingActivity
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.sdk.account.impl.PassportServer
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LynxOAuthHandlerTest {

    @Test
    fun theStartsAccountWiringBindsVideocutFromATemplatesOAuthLink() {
        // the account module as the app's start wired it: its network goes to the backend host
        DevConfig.customServer = LocalServer.start().baseUrl()
        LynxInitializer.initLynx()
        val passport = PassportServer.get()
        passport.sendCode("13500135333", 24)
        passport.smsLogin("13500135333", passport.lastCode("13500135333"))

        // a template page opens the OAuth link through its page router: the handler takes it
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // The channel and bundle in the link select the OAuth handling, which starts
        // AppBindingActivity from the host.
        LynxConfig.pageRouter("heycan://main/lynx?channel=image_lynx_lv_platform_oauth&bundle=pages/oauth/template.js")
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AppBindingActivity::class.java.name, started.component!!.className)
        val binding = Robolectric.buildActivity(AppBindingActivity::class.java, started).setup()
        // The binding screen routes out at once to the videocut scheme. That outgoing intent is
        // only checked here.
        assertEquals("videocut", shadowOf(binding.get()).nextStartedActivity.data!!.scheme)
        // newIntent plays the other app's reply. nanoTime makes the ticket differ from any other
        // ticket used in the run.
        binding.newIntent(Intent().putExtra("ticket", "oauth-" + System.nanoTime()).putExtra("appid", "1775"))
        // Results are not returned on their own, so the binding screen's result code and intent
        // are handed to the host by hand.
        shadowOf(host).receiveResult(started, shadowOf(binding.get()).resultCode, shadowOf(binding.get()).resultIntent)
        val deadline = System.currentTimeMillis() + 5000
        // The bind completes over the network. The loop idles and sleeps 10 ms until a toast shows
        // or 5 s pass.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // The toast uses a custom view, so its text is read from toast_text.
        assertEquals(host.getString(R.string.bind_success),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text)!!.text.toString())
    }
}
