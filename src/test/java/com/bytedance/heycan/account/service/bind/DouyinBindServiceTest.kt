/*
 * Tests the bind service of id 1128, which needs an app of package com.ss.android.ugc.aweme.
 * Without that app the bind fails with the not-installed text. With a launcher activity of that
 * package registered, the bind succeeds, reads back the same uid and unbinds. Each assert follows
 * its call at once, so every callback has already run when the call returns.
 */
package com.bytedance.heycan.account.service.bind

import android.content.ComponentName
import android.content.Intent
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.service.BindingServiceFactory
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DouyinBindServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val toasts = mutableListOf<String>()

    @Before
    fun setUp() {
        val passport = PassportServer.get()
        passport.sendCode("13900139222", 24)
        passport.smsLogin("13900139222", passport.lastCode("13900139222"))
        AccountDependencies.init(app).withReporter { _, _ -> }.withToast { _, text -> toasts.add(text) }
    }

    @Test
    fun bindsTheDouyinUserFindsItAndUnbindsIt() {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val service = BindingServiceFactory.getService(1128)
        var failure: String? = null
        var bound: String? = null
        // without the app the market opens and the bind fails with its text
        service.bind(host, "test", { bound = it.uid }, { _, msg -> failure = msg })
        assertEquals(app.getString(R.string.douyin_not_install), failure)
        assertNull(bound)

        // Registering a MAIN/LAUNCHER activity for the package is what lets the second bind go
        // through.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Main"))
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Main"),
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        service.bind(host, "test", { bound = it.uid }, { _, msg -> failure = msg })
        assertNotNull(bound)
        var fetched: String? = null
        service.fetchBindInfo({ fetched = it.uid }, {})
        assertEquals(bound, fetched)

        var unbound = false
        service.unbind("test", { unbound = true }, { _, _ -> })
        assertEquals(true, unbound)
        // Reset first, so the null below can only mean the fetch after unbind passed no uid to
        // success.
        fetched = null
        service.fetchBindInfo({ fetched = it.uid }, {})
        assertNull(fetched)
    }
}
