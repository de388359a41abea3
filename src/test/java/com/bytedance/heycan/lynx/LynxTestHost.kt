/*
 * Shared Lynx setup for tests. Constructing it resets the runtime's ready flag and builds
 * LynxConfig with stubs that record flow headers, render-cost events and routed urls into public
 * lists. Network and downloader calls forward through a static reference to the newest host. A
 * test can therefore replace host.network or host.downloader after construction, and parts that
 * kept the first config still see the change. call sends a bridge call into a page and returns a
 * getter for the reply, which the test reads after idle or waitFor has drained the main looper.
 */
package com.bytedance.heycan.lynx

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.ProgressBar
import com.bytedance.heycan.lynx.api.LynxEventCallback
import com.bytedance.heycan.lynx.api.LynxInfo
import com.bytedance.heycan.lynx.api.LynxLogger
import com.bytedance.heycan.lynx.api.LynxNetwork
import com.bytedance.heycan.lynx.api.LynxResponse
import com.bytedance.heycan.lynx.api.LynxStatus
import com.bytedance.heycan.lynx.api.LynxWebCallback
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Fills LynxConfig the way the app's start does (LynxInitializer.initLynx then starts the runtime), with parts that keep what they are handed: the
 * page flow steps and render costs reported, the urls routed to, and the network and downloader
 * the test gives.
 */
class LynxTestHost(app: Application) {
    /**
     * Each "flow" header value reported, in order.
     */
    val flows = mutableListOf<String>()
    /**
     * Params of every tech_lynx_render_cost event; events with other names are dropped.
     */
    val costs = mutableListOf<JSONObject>()
    val routed = mutableListOf<String>()
    /**
     * Returned by the config's top-activity getter; it stays null until a test sets it.
     */
    var topActivity: Activity? = null
    /**
     * Default network that answers every request with LynxResponse.EMPTY until a test replaces it.
     */
    var network: LynxNetwork = object : LynxNetwork {
        override fun doGet(url: String, useCache: Boolean) = LynxResponse.EMPTY
        override fun doGetSync(url: String, useCache: Boolean, headers: Map<String, String>) = LynxResponse.EMPTY
        override fun doPostSync(url: String, data: ByteArray, useCache: Boolean, headers: Map<String, String>?) = LynxResponse.EMPTY
    }
    /**
     * Default downloader that does nothing, so a listener it is given is never called unless a
     * test replaces it.
     */
    var downloader: LynxWebCallback = object : LynxWebCallback {
        override fun loadUrl(url: String) {}
        override fun load(name: String, publicKey: String, host: String, md5: String, listener: LynxWebCallback.Listener?) {}
    }

    companion object {
        // parts that keep the config they first read (the fetch controller) reach the newest host
        private lateinit var current: LynxTestHost
    }

    init {
        // Set first, so the forwarding network and downloader below reach this instance rather
        // than an earlier test's host.
        current = this
        // each test is a fresh start of the app, whose runtime is not up yet
        LynxInitializer.readySignal.value = false
        LynxConfig.init(app)
            .withLogger(object : LynxLogger {
                override fun warn(tag: String, message: String, throwable: Throwable?) {}
                override fun info(tag: String, message: String) {}
                override fun debug(tag: String, message: String, throwable: Throwable?) {}
                override fun debug(tag: String, message: String) {}
                override fun warn(tag: String, message: String) {}
            })
            .withReporter(object : LynxEventCallback {
                override fun onResponse(name: String, status: Int, headers: JSONObject, body: JSONObject) {}
                override fun onHeaders(name: String, headers: Map<String, String>) {
                    // getValue throws if a reported header map has no "flow" key.
                    flows += headers.getValue("flow")
                }
                override fun onEvent(name: String, params: JSONObject) {
                    if (name == "tech_lynx_render_cost") costs += params
                }
                override fun onError(throwable: Throwable) {}
            })
            .withDevice(object : LynxInfo {
                override val hostName = "heycan"
                override val appName = "heycan"
                override val appVersion = "1.0.0"
                override val channel = "local_test"
                override val deviceId = "d1"
            })
            .withLynxEnv(object : LynxStatus {
                override val isDebug = false
                override val isOffline = false
                override val baseUrl = ""
                override val userAgent = "heycan-test"
            })
            .withNetwork(object : LynxNetwork {
                // Reads current at call time rather than this host's field, so a host built later,
                // or a network replaced later, is used.
                override fun doGet(url: String, useCache: Boolean) = current.network.doGet(url, useCache)
                override fun doGetSync(url: String, useCache: Boolean, headers: Map<String, String>) =
                    current.network.doGetSync(url, useCache, headers)
                override fun doPostSync(url: String, data: ByteArray, useCache: Boolean, headers: Map<String, String>?) =
                    current.network.doPostSync(url, data, useCache, headers)
            })
            .withDownloader(object : LynxWebCallback {
                // Forwards to the newest host's downloader in the same way as the network above.
                override fun loadUrl(url: String) = current.downloader.loadUrl(url)
                override fun load(name: String, publicKey: String, host: String, md5: String, listener: LynxWebCallback.Listener?) =
                    current.downloader.load(name, publicKey, host, md5, listener)
            })
            .withSettingsProvider { "" }
            .withToast { _, _, _ -> }
            .withPageRouter { routed += it }
            .withTopActivityGetter { topActivity }
            .withFpsTracker(object : LynxConfig.FpsTracker {
                override fun report(url: String?) {}
                override fun reset() {}
            })
            .withBridgeHandlers { emptyList() }
            .withLoadingView { ProgressBar(it) }
            .withPermissionDialog { _, _, _ -> }
            .build()
    }

    /** The page calls a bridge method, as its script would; the reply comes back as JSON. */
    fun call(page: LynxView, containerId: String, func: String, data: JSONObject): () -> JSONObject? {
        // Filled in by the callback; the returned lambda reads it later, so a reply given off the
        // main thread shows up after waitFor.
        var reply: JSONObject? = null
        // The same shape the page script sends: the container id plus the call's data.
        val params = JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", containerId).put("data", data))
        page.callModule("bridge", "call", func, params, Callback { reply = JsonUtil.toJson(it[0] as ReadableMap) })
        // One drain, enough for replies given on the main thread straight away.
        idle()
        return { reply }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for work the code does off the main thread. */
    fun waitFor(done: () -> Boolean) {
        // Polls every 20 ms for at most 10 seconds and returns without failing on a timeout, so
        // the caller's assertions report it.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        // One last drain after the condition holds, so main-thread work posted along with the
        // final result also runs.
        idle()
    }
}
