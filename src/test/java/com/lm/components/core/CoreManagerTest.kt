/*
 * Runs CoreManager's two-step start, preInit then init, against a local server. It checks the
 * thread and timing of the completion hook, the state each SDK is left in, the init events that
 * are uploaded, and that both steps refuse a second call. Each hook appends its name and the
 * thread it ran on to `calls`, so the list records completion order across threads. preInit must
 * come first: CoreConfig wraps the PreCoreConfig, and the uploaded steps include the pre-init
 * ones.
 */
package com.lm.components.core

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.lm.components.core.config.CoreReportConfig
import com.lm.components.core.network.CoreNetWorkConfig
import com.lm.components.core.npth.CoreNpthConfig
import com.lm.components.core.push.CorePushConfig
import com.lm.components.core.report.CoreALogConfig
import com.lm.components.core.settings.CoreSettingsConfig
import com.lm.components.core.slardar.CoreSlardarConfig
import com.lm.components.crash.NpthManager
import com.lm.components.init.InitCallback
import com.lm.components.network.NetworkCallback
import com.lm.components.network.NetworkManager
import com.lm.components.network.settings.UrlConfig
import com.lm.components.push.api.PushEventListener
import com.lm.components.report.ReportManager
import com.lm.components.settings.callback.UrlProvider
import localserver.LocalServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: CoreManager and the SDKs it starts take one setup per class loader. A plain
// Application, so that the app's start does not pre-init the core before the test does.
@Config(application = Application::class,
    instrumentedPackages = ["com.bytedance.dreamworks.", "com.bytedance.heycan.codec.", "com.lm.components.core."])
class CoreManagerTest {

    /**
     * Written by hooks on worker and main threads and read by the test thread while it polls.
     */
    private val calls = CopyOnWriteArrayList<String>()

    /**
     * Records name:main or name:worker depending on whether onComplete ran on the main looper's
     * thread; fillParams adds no parameters.
     */
    private inner class Hook(private val name: String) : InitCallback {
        override fun fillParams(params: MutableMap<String, String>) {}
        override fun onComplete() {
            calls += "$name:" + (if (Looper.myLooper() == Looper.getMainLooper()) "main" else "worker")
        }
    }

    /**
     * Polls for up to 15 seconds, idling the main looper 50 ms per turn so work posted to main can
     * run, then fails with the given message if the condition still does not hold.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    @Test
    fun preInitAndInitRunTheTasksThenCompleteOnMainAndReportTheInitEvents() {
        val server = LocalServer.start()
        // Points the app log host at the local server, so the init events reach
        // /service/2/app_log/ there.
        com.ss.android.common.applog.UrlConfig.CHINA.setHost(server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        val pushCallback = object : PushEventListener {
            override fun onOpen() {}
            override fun onEvent(event: String?, data: JSONObject?) {}
            override fun onResult(success: Boolean, code: Int) { calls += "push-registered:$success" }
            override fun onClose() {}
        }
        val preConfig = PreCoreConfig(
            application = app, appId = 1128, appName = "app", channelName = "local", isOversea = false,
            updateVersionCode = "1200", clientVersion = "269492224", versionCode = "120", versionName = "1.2.0",
            corePushConfig = CorePushConfig(true, "push_channel", "Push", Activity::class.java, "", "",
                server.baseUrl(), 0L, "", "", "", "", "", "", "", "", pushCallback)
        )
        CoreManager.preInit(preConfig, null)
        // With a plain Application in the sandbox, the test process counts as the main process.
        assertTrue(CoreManager.isMainProcess)

        val coreConfig = CoreConfig(
            preConfig,
            coreSettingsConfig = CoreSettingsConfig(object : UrlProvider {
                override fun getRequestUrl() = server.baseUrl() + "/service/settings/v3/"
            }),
            coreALogConfig = CoreALogConfig(),
            coreSlardarConfig = CoreSlardarConfig(),
            coreNpthConfig = CoreNpthConfig(),
            coreReportConfig = CoreReportConfig(),
            coreNetWorkConfig = CoreNetWorkConfig(object : NetworkCallback {
                override fun onUrlsReceived(cookieHostList: List<String>) {}
            }, UrlConfig("", "", "", "", "", "", arrayOf(server.baseUrl())))
        )
        // Every task gets its own hook, so each task's completion shows up in calls under its own
        // name.
        CoreManager.init(coreConfig, CoreInitHooks(
            coreInitHooks = Hook("core"), aLogInitTaskHook = Hook("log"), npthInitTaskHook = Hook("npth"),
            networkInitTaskHook = Hook("network"), reportInitTaskHook = Hook("report"),
            slardarInitTaskHook = Hook("slardar"), settingsInitTaskHook = Hook("settings"),
            pushInitTaskHook = Hook("push")
        ))

        // The completion hook runs on the main thread, and only after every task has finished
        // (APM and push start once the device is registered).
        waitUntil("core init completed: $calls") { calls.any { it.startsWith("core:") } }
        // The completion hook must have run on the main thread.
        assertEquals("core:main", calls.last { it.startsWith("core:") })
        val tasks = listOf("log", "npth", "network", "report", "slardar", "settings", "push")
        // Takes the entries before the first core: entry and keeps their names; for example,
        // [log:worker, npth:main, core:main] gives [log, npth]. All seven tasks must be among
        // them.
        val done = calls.takeWhile { !it.startsWith("core:") }.map { it.substringBefore(":") }
        assertTrue("$calls", done.containsAll(tasks))
        assertTrue(File(app.filesDir, "logs").isDirectory)
        assertTrue(NpthManager.isInit())
        assertEquals(app, NetworkManager.get().context)
        assertTrue(ReportManager.isInitialized)

        // The steps and the durations reach the event upload.
        ReportManager.flushAppLog()
        val events = mutableListOf<JSONObject>()
        // Rebuilds the list from scratch each turn, because server.received keeps growing and
        // requests already read would otherwise be counted twice. Polling stops once both the
        // duration event and the push start step have arrived.
        waitUntil("init events sent") {
            events.clear()
            server.received.filter { it.path == "/service/2/app_log/" }.forEach { request ->
                val batch = JSONObject(request.bodyText()).getJSONArray("event_v3")
                for (i in 0 until batch.length()) events += batch.getJSONObject(i)
            }
            events.any { it.getString("event") == "wsp_core_init_duration" } &&
                events.any { it.optJSONObject("params")?.optString("step") == "yx_push_start" }
        }
        // Step names come from params.step of each wsp_core_init_step event; extra steps are
        // allowed, but none of the listed ones may be missing.
        val steps = events.filter { it.getString("event") == "wsp_core_init_step" }
            .map { it.getJSONObject("params").getString("step") }
        assertTrue("$steps", steps.containsAll(listOf(
            "core_pre_init_start", "yx_push_init", "core_pre_init_end", "core_init_start", "yx_alog_init",
            "yx_npth_init", "yx_network_init", "yx_downloader_init", "yx_report_init", "yx_slardar_init",
            "yx_settings_init", "yx_slardar_start", "yx_push_start", "core_init_end"
        )))
        // Only the first duration event is read, and it must hold a key for each timed phase.
        val durations = events.first { it.getString("event") == "wsp_core_init_duration" }.getJSONObject("params")
        assertTrue(durations.toString(), listOf("alog_init", "network_init", "report_init", "npth_init",
            "settings_init", "core_init").all { durations.has(it) })

        // Each step runs once: a second call is refused and runs no task again.
        assertThrows(RuntimeException::class.java) { CoreManager.preInit(preConfig, null) }
        assertThrows(RuntimeException::class.java) { CoreManager.init(coreConfig, CoreInitHooks(aLogInitTaskHook = Hook("log"))) }
        // The refused init ran no task: the log hook completed only once in the whole test.
        assertEquals(1, calls.count { it.startsWith("log:") })
    }
}
