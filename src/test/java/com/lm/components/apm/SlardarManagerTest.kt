/*
 * Tests SlardarManager against a local network fixture, reading the SDK's reports back from the
 * server's record of POST requests parsed as JSON. The first test gives an empty report list and
 * points the SDK's default host at the fixture, then expects a log report and a log-file upload
 * there. The second gives the fixture as the report URL and checks init and start steps, service
 * control, event, metric and trace reports, and a log fetch triggered by a cloud command. Both
 * tests write a log line before start so the uploads have content to find.
 */
package com.lm.components.apm

import com.bytedance.apm.constant.Constants
import com.bytedance.heycan.init.sdk.web.WebInitializer
import com.lm.components.log.LogConfig
import com.lm.components.log.LogInitializer
import com.lm.components.log.Logger2
import com.lm.components.network.NetworkFixture
import com.lm.components.network.client.NetworkClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SlardarManagerTest {

    /**
     * Keeps every POST whose path starts with the prefix and parses each body as one JSON object;
     * a body that is not JSON throws and fails the test.
     */
    private fun reports(path: String = "/monitor/collect/"): List<JSONObject> = NetworkFixture.server.received
        .filter { it.path.startsWith(path) && it.method == "POST" }
        .map { JSONObject(it.bodyText()) }

    /**
     * Polls for up to 10 seconds for a report whose first data element matches, looking only at
     * element 0 of each data array. On timeout it fails and lists every report seen at that path.
     */
    private fun waitFor(what: String, path: String = "/monitor/collect/", match: (JSONObject) -> Boolean): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            reports(path).firstOrNull { match(it.getJSONArray("data").getJSONObject(0)) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no report $what in ${reports(path)}")
    }

    @Test
    fun withTheAppsEmptyReportListTheSdksDefaultHostGetsTheReportsAndTheWebPagesLogUpload() {
        NetworkFixture.start()
        val app = RuntimeEnvironment.getApplication()
        com.bytedance.common.utility.j.a(NetworkClient())
        // Set before init, so the default host already points at the fixture when the SDK starts
        // sending.
        Constants.setDefaultHost(NetworkFixture.server.baseUrl())
        LogInitializer.init(app, false, LogConfig.LogConfigBuilder().setLogDir(File(app.filesDir, "logs").absolutePath).build(), null)
        // Written before start so that the uploaded log file must contain this line.
        Logger2.info("ApmTest", "a line of the last hour")
        // the app names no report host (CoreInitializer's empty report list)
        SlardarManager.init(app, SlardarInitConfig(aid = 1128, appVersion = "1.2.0", channel = "local",
            updateVersionCode = "1200", versionName = "1.2.0", reportUrl = listOf()),
            object : SlardarReport {
                override fun report(eventName: String, params: Map<String, String>?) {}
            })
        SlardarManager.start("did-1", object : DynamicParams {
            override val params = mapOf<String, String>()
            override val aid = 1128L
            override val deviceId = "did-1"
        }, null, null, object : LogFileFetcher {
            override fun flush() = Logger2.flush()
            override fun getLogFiles(startTime: Long, endTime: Long, parameters: JSONObject?) = Logger2.getLogFiles(startTime, endTime)
        })

        SlardarManager.reportEvent("default_host", JSONObject())
        // Arriving at the fixture proves the reports went to the default host, since no report URL
        // was given.
        waitFor("log") { it.optString("log_type") == "default_host" }
        // the web page's reportApplog of the last hour uploads the log files with their lines
        WebInitializer.EventReporter().reportStatus(1)
        // The upload goes to its own path under /monitor/collect/ and is told apart by session_id
        // feedback.
        val upload = waitFor("upload", "/monitor/collect/c/logcollect") { it.optString("session_id") == "feedback" }
        val file = upload.getJSONArray("data").getJSONObject(0).getJSONArray("files").getJSONObject(0)
        // The file content must hold the line in the logger's format: level letter I, then the
        // tag, then the message.
        assertTrue(file.getString("content"), file.getString("content").contains("I/ApmTest: a line of the last hour"))
    }

    @Test
    fun startsReportsTracesAndUploadsLogsOnAFetchCommand() {
        NetworkFixture.start()
        val app = RuntimeEnvironment.getApplication()
        com.bytedance.common.utility.j.a(NetworkClient())
        val logDir = File(app.filesDir, "logs")
        LogInitializer.init(app, false, LogConfig.LogConfigBuilder().setLogDir(logDir.absolutePath).build(), null)
        Logger2.info("ApmTest", "a line to fetch")
        val steps = CopyOnWriteArrayList<String>()
        val control = CopyOnWriteArrayList<String>()

        SlardarManager.init(app, SlardarInitConfig(aid = 1128, appVersion = "1.2.0", channel = "local",
            updateVersionCode = "1200", versionName = "1.2.0", reportUrl = listOf(NetworkFixture.server.baseUrl())),
            object : SlardarReport {
                // Records each report's step parameter; a report without params or without a step
                // throws here.
                override fun report(eventName: String, params: Map<String, String>?) { steps += params!!.getValue("step") }
            })
        // Set before start, and the env value must then appear in the header of later reports, as
        // checked below.
        SlardarManager.updateEnvArguments(mapOf("env" to "test"), true)
        SlardarManager.start("did-1", object : DynamicParams {
            override val params = mapOf("ab" to "1")
            override val aid = 1128L
            override val deviceId = "did-1"
        }, null, object : ServiceControl {
            override fun start() { control += "start" }
            override fun stop() { control += "stop" }
        }, object : LogFileFetcher {
            override fun flush() = Logger2.flush()
            override fun getLogFiles(startTime: Long, endTime: Long, parameters: JSONObject?) =
                Logger2.getLogFiles(startTime, endTime)
        })
        // Init and start each report one step, in that order, and nothing else is reported by this
        // point.
        assertEquals(listOf("sdk_apm_init", "sdk_apm_start"), steps)
        // The service control's start runs once, and stop never runs.
        assertEquals(listOf("start"), control)

        SlardarManager.reportEvent("net_error", JSONObject().put("code", 7))
        val event = waitFor("log") { it.optString("log_type") == "net_error" }
        // The header's device_id is the one passed to start.
        assertEquals("did-1", event.getJSONObject("header").getString("device_id"))
        assertEquals("test", event.getJSONObject("header").getString("env"))
        SlardarManager.reportMetric("publish", JSONObject().put("cost", 3), null, null)
        waitFor("event") { it.optString("event") == "publish" }
        // Both the first getScene/stop pair and the second use the scene edit; the trace report
        // checked below must carry a duration for edit.
        SlardarManager.getScene("edit").stop()
        val trace = SlardarManager.getScene("edit")
        trace.stop()
        assertTrue(waitFor("trace") { it.optString("service") == "scene_trace" }
            .getJSONArray("data").getJSONObject(0).getJSONObject("duration").has("edit"))

        // a fetch-log command for the last minute uploads the log file's name
        com.monitor.cloudmessage.a_2.onCommand(JSONObject().put("type", "log").put("id", "c1")
            .put("start", System.currentTimeMillis() - 60_000).put("end", System.currentTimeMillis() + 1000))
        // The command's window runs from one minute back to one second ahead, which covers the
        // line written at the start of the test; its answer is matched by log_type
        // cloud_log_fetch.
        val fetched = waitFor("fetch") { it.optString("log_type") == "cloud_log_fetch" }
            .getJSONArray("data").getJSONObject(0).getJSONObject("log")
        assertTrue(fetched.getBoolean("success"))
        // Only the first file's name is checked, and it must end in .hot.
        assertTrue(fetched.getJSONArray("files").getJSONObject(0).getString("name").endsWith(".hot"))
    }
}
