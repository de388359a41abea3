/*
 * Tests the bind service of id 1775 against a local server. It binds through the other app's
 * answer, reads the binding back, has a second account refused and unbinds. setUp logs in, points
 * AccountDependencies' network at the server, records deeplinks instead of opening them and mutes
 * the reporter. bindThroughVideocut drives one bind as a full round trip and turns its two
 * callbacks into a uid or an error.
 */
package com.bytedance.heycan.account.service.bind

import com.bytedance.heycan.account.localServerNetwork
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.service.BindingServiceFactory
import com.bytedance.heycan.account.setting.bind.AppBindingActivity
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.sdk.account.impl.PassportServer
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountBinderTest {
    /**
     * Deeplinks the flow asked to open, in order.
     */
    private val routed = mutableListOf<Uri>()

    @Before
    fun setUp() {
        val server = LocalServer.start()
        val passport = PassportServer.get()
        passport.sendCode("13700137000", 24)
        passport.smsLogin("13700137000", passport.lastCode("13700137000"))
        AccountDependencies.init(RuntimeEnvironment.getApplication())
            .withNetwork(localServerNetwork(server.baseUrl()))
            .withDeeplinkRouter { _: Context, uri: Uri -> routed.add(uri); true }
            .withReporter { _, _ -> }
    }

    private fun bindThroughVideocut(host: BaseActivity, ticket: String): Pair<String?, String?> {
        // Counted down by whichever callback runs, so the wait below ends on success or failure.
        val done = CountDownLatch(1)
        var uid: String? = null
        var error: String? = null
        BindingServiceFactory.getService(1775).bind(host, "test", { uid = it.uid; done.countDown() },
            { _, msg -> error = msg; done.countDown() })
        // the flow's own screen routes out to the videocut app, which answers with main/bind_app
        val started = shadowOf(host).nextStartedActivity
        // The binding screen is built from the intent the flow started. Its result is later handed
        // back to the host.
        val binding = Robolectric.buildActivity(AppBindingActivity::class.java, started).setup()
        // The appid extra matches the service id passed to getService.
        binding.newIntent(Intent().putExtra("ticket", ticket).putExtra("appid", "1775"))
        val result = shadowOf(binding.get())
        shadowOf(host).receiveResult(started, result.resultCode, result.resultIntent)
        // The main looper is idled between 20 ms waits until either callback has run.
        while (done.count > 0) {
            ShadowLooper.idleMainLooper()
            done.await(20, TimeUnit.MILLISECONDS)
        }
        return uid to error
    }

    @Test
    fun bindsTheVideocutAccountOfTheTicketAndFindsItBound() {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val (uid, error) = bindThroughVideocut(host, "ticket-" + System.nanoTime())
        assertEquals(null, error)
        // The single routed link is the outgoing call to the other app, and it carries the OAuth
        // channel.
        assertEquals("videocut", routed.single().scheme)
        assertEquals("image_lynx_lv_platform_oauth", routed.single().getQueryParameter("channel"))

        val found = CountDownLatch(1)
        var bound: String? = null
        // fetchBindInfo reads the binding from the server. Either callback releases the latch, and
        // the uid must equal the one the bind returned.
        BindingServiceFactory.getService(1775).fetchBindInfo({ bound = it.uid; found.countDown() }, { found.countDown() })
        assertTrue(found.await(5, TimeUnit.SECONDS))
        assertEquals(uid, bound)

        // a second account of the same app is refused with the server's message
        val (_, second) = bindThroughVideocut(host, "ticket-" + System.nanoTime())
        assertEquals("绑定剪映失败，帐号已绑定其他剪映账号，请先解绑", second)
        val unbound = CountDownLatch(1)
        // Unbinding closes the test, and only its success callback is awaited.
        BindingServiceFactory.getService(1775).unbind("test", { unbound.countDown() }, { _, _ -> })
        assertTrue(unbound.await(5, TimeUnit.SECONDS))
    }
}
