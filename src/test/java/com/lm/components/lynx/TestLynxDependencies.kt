/*
 * A fake LynxDependencies for the tests that records each call from the runtime into a public list
 * or map that tests read back: events, metrics, logs, items, fetched and imageLoads. fetchResponse
 * and videoFactory are settable, and they decide what bridge fetches and the x-video element
 * receive. The thread helper runs work inline, so work posted through it finishes before the post
 * returns and tests need no looper. Fetches, navigator downloads and image loads answer at once
 * with canned results. The video factory throws until a test replaces it.
 */
package com.lm.components.lynx

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.bytedance.lynx.tasm.ui.imageloader.ImageLoader
import com.bytedance.ies.xelement.LynxVideoView
import com.google.gson.Gson
import com.lm.components.lynx.bridge.FetchRequest
import com.lm.components.lynx.bridge.FetchResponse
import com.lm.components.lynx.view.videodocker.CommonVideoPlayBoxView
import com.zenlafen.jsbridge.LynxModule
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * A host for the template runtime made by the tests: it keeps what the runtime hands it.
 */
class TestLynxDependencies(
    override val context: Context,
    private val offline: Boolean = false,
    private val debug: Boolean = false
) : LynxDependencies {
    /**
     * Pairs of a kind and a payload; the kinds used here are clipboard, open, toast, log, event,
     * error and cancel.
     */
    val events = mutableListOf<Pair<String, Any?>>()
    val metrics = mutableListOf<Pair<String?, JSONObject?>>()
    val logs = mutableListOf<String>()
    val items = mutableMapOf<String, String>()
    /**
     * Returned to every invokeMethod call; a test may replace it before a fetch.
     */
    var fetchResponse = FetchResponse(1, 200, "{}")
    val fetched = mutableListOf<FetchRequest>()
    /**
     * Throws until a test assigns a factory, so making an x-video element without one fails at
     * once.
     */
    var videoFactory: (Context) -> LynxVideoView = { throw IllegalStateException("no video") }

    override val bridge = object : LynxDependencies.LynxBridgeHandler {
        override fun copyToClipboard(text: String) { events += "clipboard" to text }
        override fun openSchema(schema: String, data: JSONObject?) { events += "open" to schema }
        override fun showToast(text: String, duration: Int) { events += "toast" to text }
        // Records the request and then calls back on the same thread before returning, so callers
        // get their reply synchronously.
        override fun invokeMethod(request: FetchRequest, isPublic: Boolean, callback: (FetchResponse) -> Unit) {
            fetched += request
            callback(fetchResponse)
        }
    }
    override val reporter = object : LynxDependencies.LynxReporter {
        override fun reportJson(eventName: String, eventData: JSONObject) { events += "log" to eventName }
        override fun reportEvent(eventName: String, extraValueMap: Map<String, String>) { events += "event" to eventName }
        override fun reportMetric(serviceType: String?, value: Int, extraValues: JSONObject?, condition: JSONObject?) {
            metrics += serviceType to extraValues
        }
        // Keeps the Throwable itself as the payload, not its message.
        override fun reportError(error: Throwable) { events += "error" to error }
    }
    override val viewCallback = object : LynxDependencies.LynxViewCallback {
        override fun onScrollStart() {}
        override fun onListCreated(templateUrl: String) {}
        override fun onScrollIdle() {}
    }
    override val jsonStore = object : LynxDependencies.LynxJsonStore {
        // Builds a new JSONObject from the current items on each call.
        override fun toJson() = JSONObject(items)
        override fun getItem(key: String, defaultValue: String) = items[key] ?: ""
        override fun setItem(key: String, value: String) { items[key] = value }
    }
    override val viewConfig = object : LynxDependencies.LynxViewConfig {
        // Follows the constructor's debug flag; DebugToolActivityTest sets it to true.
        override val isDebug get() = debug
    }
    override val logger = object : LynxDependencies.LynxLogger {
        override fun info(tag: String, message: String) { logs += message }
        override fun error(tag: String, message: String, error: Throwable?) { logs += message }
        override fun warn(tag: String, message: String) { logs += message }
        override fun debug(tag: String, message: String) { logs += message }
        override fun verbose(tag: String, message: String) { logs += message }
    }
    override val runtimeConfig = object : LynxDependencies.LynxRuntimeConfig {
        override val appId = "1"
        override val isOfflineMode = offline
        override val channel = "test"
        override val extraParams = JSONObject().put("theme", "dark")
        override val locale = "en"
        override val scheme = "heycan"
    }
    override val envInfo = object : LynxDependencies.LynxEnvInfo {
        override val appVersion = "1.0.0"
        // "robo" becomes the directory under filesDir where LynxRuntimeInitializerTest places
        // channel packages.
        override val deviceModel = "robo"
        override val osVersion = "35"
        override val channelName = "local"
        override val userId = "u1"
        override val tags = setOf<String>()
        override val headers = mapOf<String, String>()
        override val isDevMode = false
    }
    override val geckoProvider = object : LynxDependencies.LynxGeckoProvider {
        override fun accessKey() = "key"
    }
    override val moduleProvider = object : LynxDependencies.LynxModuleProvider {
        // Makes a new Gson per call; the result is returned as T without a check.
        override fun <T> fromJson(json: String, type: Type): T = Gson().fromJson(json, type)
        override fun serialize(obj: Any?): String = Gson().toJson(obj)
    }
    override val dataProvider = object : LynxDependencies.LynxDataProvider {
        override val jsonData = JSONObject()
        // Only the name feed has settings, {"size":3}. Every other name gets an empty string,
        // which LynxCommonBridgeTest expects to end in code 0 from app.getSettings.
        override fun getString(name: String) = if (name == "feed") "{\"size\":3}" else ""
    }
    override val threadHelper = object : LynxDependencies.LynxThreadHelper {
        // Both posts run the work on the caller's thread before returning.
        override fun postToBackground(work: Runnable) = work.run()
        override fun postToMain(work: Runnable) = work.run()
    }
    override val navigator = object : LynxDependencies.LynxNavigator {
        override fun cancelDownload(id: String) { events += "cancel" to id }
        override fun download(
            id: String, url: String, fileName: String, mimeType: String,
            callback: LynxDependencies.LynxNavigator.LynxNavigatorCallback
        ) {
            // Signals start, then success with the path /downloads/<fileName>, the order
            // LynxCommonBridgeTest expects in its notifications.
            callback.onStart()
            callback.onSuccess("/downloads/$fileName")
        }
    }
    /**
     * Pairs of url and postbackId, one per loadImage call.
     */
    val imageLoads = mutableListOf<Pair<String, String>>()
    override val pageHost = object : LynxDependencies.LynxPageHost {
        override val isEnabled = true
        // A new loader object per call, but each one records into the same imageLoads list.
        override fun getImageLoader() = object : LynxDependencies.LynxImageLoader {
            override fun loadImage(
                context: Context, url: String, postbackId: String, reqWidth: Float, reqHeight: Float,
                filter: ImageLoader.BitmapFilter?, callback: ImageLoader.LoadCallback
            ) {
                imageLoads += url to postbackId
                // Every load succeeds at once with a red ColorDrawable, which the image tests
                // check for.
                callback.onLoaded(ColorDrawable(Color.RED), null)
            }

            override fun preloadImage(context: Context, url: String) {}
        }
    }
    /**
     * Always throws; no test here builds a play-box view.
     */
    override val videoPlayBoxFactory: (Context) -> CommonVideoPlayBoxView = { throw IllegalStateException("no video") }

    override fun getXElementVideoFactory(): (Context) -> LynxVideoView = videoFactory

    /**
     * Registers no extra modules.
     */
    override fun getModuleMap(): Map<String, Class<out LynxModule>> = emptyMap()
}
