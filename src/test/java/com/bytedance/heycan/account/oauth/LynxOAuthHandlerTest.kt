package com.bytedance.heycan.account.oauth

import com.bytedance.heycan.account.localServerNetwork
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.dependency.AccountLogger
import com.bytedance.heycan.account.setting.bind.AppBindingActivity
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.sdk.account.impl.PassportServer
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LynxOAuthHandlerTest {

    @Test
    fun setupRegistersTheHandlerThatBindsVideocutFromTheOAuthPage() {
        val server = LocalServer.start()
        val passport = PassportServer.get()
        passport.sendCode("13500135333", 24)
        passport.smsLogin("13500135333", passport.lastCode("13500135333"))
        val toasts = mutableListOf<String>()
        var route: ((Context, Uri) -> Boolean)? = null
        AccountDependencies.init(RuntimeEnvironment.getApplication())
            .withLogger(object : AccountLogger { override fun log(tag: String, text: String) {} })
            .withNetwork(localServerNetwork(server.baseUrl()))
            .withDeeplinkRouter { _, _ -> true }
            .withReporter { _, _ -> }
            .withToast { _, text -> toasts.add(text) }
            .withCreateLoadingDialog { activity, _ -> Dialog(activity) }
            .withLynxUrlHandler { route = it }
            .setup()

        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        assertFalse(route!!(host, Uri.parse("https://h5.example/page?channel=other")))
        assertTrue(route!!(host, Uri.parse("https://h5.example/page?channel=image_lynx_lv_platform_oauth&bundle=pages/oauth/template.js")))

        val started = shadowOf(host).nextStartedActivity
        assertEquals(AppBindingActivity::class.java.name, started.component!!.className)
        val binding = Robolectric.buildActivity(AppBindingActivity::class.java, started).setup()
        binding.newIntent(Intent().putExtra("ticket", "oauth-" + System.nanoTime()).putExtra("appid", "1775"))
        shadowOf(host).receiveResult(started, shadowOf(binding.get()).resultCode, shadowOf(binding.get()).resultIntent)
        val deadline = System.currentTimeMillis() + 5000
        while (toasts.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(listOf(host.getString(R.string.bind_success)), toasts)
    }
}
