/*
 * Checks the report SDK against the local server. ReportManager is initialized with the shared
 * network stack and an empty deviceId, and the test waits for device registration. It then drives
 * a resume, one custom event and a pause, and reads the app_log batch the server received. A
 * listener and a session hook record what the SDK reports back, and waitUntil polls those records
 * because results arrive after the calls return.
 */
package com.lm.components.report

import android.os.Bundle
import com.lm.components.network.NetworkFixture
import com.lm.components.network.client.NetworkClient
import com.ss.android.common.applog.UrlConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReportManagerTest {

    /**
     * Polls for up to 10 seconds. Each round idles the main looper for 50 ms and sleeps 20 ms, so
     * posted main-thread work and other work can both move on; if the condition still fails, the
     * test fails with the given message.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    @Test
    fun registersTheDeviceAndSendsEventsWithTheSession() {
        NetworkFixture.start()
        val server = NetworkFixture.server
        val app = RuntimeEnvironment.getApplication()
        // Points the CHINA UrlConfig at the local server; that is why the app_log upload read
        // below is found in server.received.
        UrlConfig.CHINA.setHost(server.baseUrl())
        val updates = CopyOnWriteArrayList<String>()
        val sent = CopyOnWriteArrayList<String>()

        // deviceId is empty, and the id read afterwards is expected to be non-empty once
        // onDeviceInfoUpdate has fired.
        ReportManager.init(ReportConfig(context = app, appId = 1128, appName = "app", appChineseName = "app",
            appVersionName = "1.2.0", appVersionCode = "120", manifestVersionCode = "120", updateVersionCode = "1200",
            appChannel = "local", customHeader = Bundle().apply { putString("biz", "b1") }, deviceId = ""),
            NetworkClient(), null)
        ReportManager.addReportListener(object : AppInfoUpdateListener {
            override fun onAppLogInfoUpdate() { updates += "applog" }
            override fun onDeviceInfoUpdate() { updates += "device" }
        })
        ReportManager.addSessionHook(object : EventCallback {
            override fun onEvent(eventTime: Long, session: String, event: JSONObject) { sent += event.getString("event") }
            override fun onDurationUpdate(durationMs: Long) { sent += "duration" }
            override fun onEventFailed(eventTime: Long, session: String, event: JSONObject) { sent += "failed" }
        })
        waitUntil("device registered") { "device" in updates }
        val did = ReportManager.deviceInfo.getDeviceId()!!
        assertTrue(did.isNotEmpty() && ReportManager.isAppLogValid())
        // The URL returned by getCommonParam must carry the registered id as its device_id query
        // param.
        assertEquals(did, ReportManager.getCommonParam("https://api.example/x", true)!!.let {
            android.net.Uri.parse(it).getQueryParameter("device_id")
        })

        // Resume, one event, then pause; the hook's terminate entry is what marks the batch as
        // sent.
        ReportManager.onResume(app)
        ReportManager.reportEventStringMap("publish_click", mapOf("from" to "home"))
        ReportManager.onPause(app)
        waitUntil("events sent") { "terminate" in sent }

        // Reads the last upload to /service/2/app_log/, which is expected to hold the whole
        // session with its header and event_v3 list.
        val batch = JSONObject(server.received.last { it.path == "/service/2/app_log/" }.bodyText())
        assertEquals(did, batch.getJSONObject("header").getString("device_id"))
        assertEquals("b1", batch.getJSONObject("header").getJSONObject("custom").getString("biz"))
        val events = batch.getJSONArray("event_v3")
        val names = (0 until events.length()).map { events.getJSONObject(it).getString("event") }
        // Besides the click, the batch holds launch and terminate from the resume and pause, plus
        // the wsp_core_init_step event.
        assertTrue(names.containsAll(listOf("wsp_core_init_step", "launch", "publish_click", "terminate")))
        val click = (0 until events.length()).map { events.getJSONObject(it) }.first { it.getString("event") == "publish_click" }
        assertEquals("home", click.getJSONObject("params").getString("from"))
        assertTrue(click.getString("session_id").isNotEmpty())
        // The hook's onDurationUpdate was called at least once during the session.
        assertTrue("duration" in sent)
    }
}
