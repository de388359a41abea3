/*
 * Checks, under Robolectric, that reporting a throwable through NpthManager writes one JSON report
 * under filesDir/npth. That report must carry the configured aid, the extra common params, the
 * device id, the exception text and the path of the log file that holds the line logged before the
 * crash. Logging is set up first into filesDir/logs, and the same directory is handed to
 * configure. Its hook counts its calls and flushes Logger2, so that line is on disk by the time
 * the report lists log files.
 */
package com.lm.components.crash

import org.robolectric.RuntimeEnvironment
import com.lm.components.log.LogConfig
import com.lm.components.log.LogInitializer
import com.lm.components.log.Logger2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NpthManagerTest {

    @Test
    fun reportedThrowableCarriesParamsAndTheNewestLogFiles() {
        val context = RuntimeEnvironment.getApplication()
        val logDir = File(context.filesDir, "logs")
        // Logger2 has to write into logDir before NpthManager is configured with that same path;
        // the reporter is null because no log-init step is checked here.
        LogInitializer.init(context, false, LogConfig.LogConfigBuilder().setLogDir(logDir.absolutePath).build(), null)
        val events = mutableListOf<String>()
        NpthManager.init(context, NpthConfig(aid = 1234, channel = "local"), object : CrashCommonParams() {
            override fun getDeviceId() = "did-1"
            override fun getUserId() = 7L
            override fun getExtraParams(): Map<String, Any?> = mapOf("extra" to "x")
            override fun getSessionId() = "session-1"
        }, object : CrashReporter {
            override fun reportEvent(eventName: String, params: Map<String, String>?) {
                // Keeps only the step value; params!! and getValue throw, and so fail the test, if
                // an event arrives without params or without a step.
                events += params!!.getValue("step")
            }
        })
        var flushed = 0
        NpthManager.configure(logDir.absolutePath, hooks = { flushed++; Logger2.flush() })
        Logger2.info("CrashTest", "before the crash")

        NpthManager.reportThrowable(IllegalStateException("boom"))

        assertTrue(NpthManager.isInit())
        assertEquals(listOf("sdk_npth_init"), events)
        // One report means one call of the flush hook.
        assertEquals(1, flushed)
        // single() fails if the report directory holds zero files or more than one, so it has to
        // start empty.
        val report = JSONObject(File(context.filesDir, "npth").listFiles()!!.single().readText())
        assertEquals(1234, report.getJSONObject("header").getInt("aid"))
        assertEquals("x", report.getJSONObject("header").getString("extra"))
        assertEquals("did-1", report.getString("device_id"))
        assertTrue(report.getString("data").contains("IllegalStateException: boom"))
        val logs = report.getJSONArray("alog_files")
        // Exactly one log file is expected, and it must hold the line logged before
        // reportThrowable.
        assertEquals(1, logs.length())
        assertTrue(File(logs.getString(0)).readText().contains("before the crash"))
    }
}
