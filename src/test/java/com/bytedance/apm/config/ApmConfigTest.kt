/*
 * Checks that InitConfig's builder copies its values into a params JSON and a timeout, registers
 * the process callback in Hooks as part of build(), and rejects a config without an aid with
 * IllegalArgumentException. It also checks that ApmConfig's builder keeps the local timeout and
 * interval and never leaves settings or strategy null.
 */
package com.bytedance.apm.config

import com.bytedance.apm.hook.Hooks
import com.bytedance.apm.hook.ProcessCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApmConfigTest {

    @Test
    fun buildersCheckTheAppParamsAndRegisterTheHooks() {
        // An empty callback object; only its identity matters, which assertSame checks against
        // Hooks.
        val callback = object : ProcessCallback {}
        val config = InitConfig.builder()
            .setAid(1234)
            .setDeviceId("device-1")
            .setAppVersion("1.0.0")
            .setUpdateVersionCode("100")
            .setChannel("local")
            .setTimeoutMillis(5000L)
            .setProcessCallback(callback)
            .build()
        // The aid is set as the number 1234 but read back from params as the string "1234".
        assertEquals("1234", config.params.optString("aid"))
        assertEquals("local", config.params.optString("channel"))
        assertEquals(5000L, config.timeoutMillis)
        // build() itself puts the callback into Hooks.processCallback, with no separate
        // registration call.
        assertSame(callback, Hooks.processCallback)

        // the aid is required
        val missingAid = runCatching { InitConfig.builder().setAppVersion("1.0.0").build() }
        assertTrue(missingAid.exceptionOrNull() is IllegalArgumentException)

        // with no remote timeout the local one counts; settings are never null
        val apmConfig = ApmConfig.builder().setTimeoutMillis(45000L).setIntervalMillis(500).build()
        // No remote timeout is set, so the 45000 ms given here is what the config reports.
        assertEquals(45000L, apmConfig.timeoutMillis)
        assertEquals(500, apmConfig.intervalMillis)
        assertNotNull(apmConfig.settings)
        assertNotNull(apmConfig.strategy)
    }
}
