/*
 * Provides a shared network setup for the network-using test classes. NetworkManager is
 * initialized lazily with fixed common params and with a DependencyComponent whose report and
 * monitor callbacks append strings to events; the local server is started lazily as well. Tests
 * call start() first, then send requests and assert on events and on what the server received.
 * Because events and the server live in this object, records from earlier tests stay visible to
 * later ones in the same process.
 */
package com.lm.components.network

import android.content.Context
import localserver.LocalServer
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts the network stack once for the tests of this process, with app callbacks that record
 * what the stack hands them.
 */
object NetworkFixture {
    /**
     * A CopyOnWriteArrayList, so the tests can read it while appends from any thread go on.
     * Entries look like eventId:extra, error:status or request:status.
     */
    val events = CopyOnWriteArrayList<String>()
    val server: LocalServer by lazy { LocalServer.start() }

    /**
     * Lazy, so init runs only on the first read; start() forces that read, and the value is simply
     * true.
     */
    private val started by lazy {
        NetworkManager.getInstance().init(RuntimeEnvironment.getApplication(), CommonParams(
            1128, "app", "local", "1.2.0", "1200", "en", "120", "did-1", "android", "14", "1.2.0",
            "pseudo-1", "ssid-1", "iid-1", "gpu", "{}", mapOf("biz" to "b1"), null, null
        ), object : DependencyComponent {
            override fun getDataReport() = object : DataReport {
                // Records the event id and the map's toString, for example
                // wsp_core_init_step:{step=sdk_ttnet_init}, which the client test looks for.
                override fun reportMap(eventId: String, extra: Map<String, String>?) { events += "$eventId:$extra" }
                override fun reportInit(context: Context?, category: String?, content: String?) {}
                override fun reportTimedEvent(context: Context?, category: String?, label: String?, status: String?,
                                              duration: Long, gap: Long, extra: JSONObject?) {}
            }

            override fun getDevice() = object : Device {
                override fun getDeviceId() = "did-1"
                override fun getClientId() = "cid-1"
                override fun getDeviceModel() = "model-1"
                override fun reset() {}
                override fun getStringParam(url: String?, isSsl: Boolean) =
                    url + (if (url!!.contains("?")) "&" else "?") + "device_id=did-1&aid=1128"
                override fun updateExtraParams(params: MutableMap<String, String>?, isSsl: Boolean) { params?.put("aid", "1128") }
                override fun fillDeviceInfo(context: Context?, params: JSONObject?) {}
                override fun setExtraParams(idmap: MutableMap<String, String>?) {}
            }

            override fun getLogger() = object : LogDelegate {
                override fun info(tag: String?, msg: String?) {}
                override fun error(tag: String?, msg: String?, tr: Throwable?) {}
                override fun warn(tag: String?, msg: String?) {}
                override fun debug(tag: String?, msg: String?) {}
            }

            override fun getMonitor() = object : Monitor {
                override fun reportEvent(duration: Long, sendTime: Long, url: String?, ip: String?, traceCode: String?,
                                         status: Int, type: Int, extra: JSONObject?) { events += "error:$status" }
                override fun reportEventDirect(duration: Long, sendTime: Long, url: String?, ip: String?, traceCode: String?,
                                               status: Int, type: Int, extra: JSONObject?) { events += "request:$status" }
                override fun reportLog(logType: String?, data: JSONObject?) {}
                override fun isEnabled(type: String?) = false
            }
        })
        true
    }

    fun start() {
        // check throws if started were false; reading it here is what triggers the lazy init.
        check(started)
    }
}
