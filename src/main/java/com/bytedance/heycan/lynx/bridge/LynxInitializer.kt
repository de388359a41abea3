/*
 * Builds the template runtime's dependency set and then raises readySignal for the pages waiting
 * on it. AppLynxDependencies maps each interface the runtime asks for onto a part of LynxConfig:
 * routing, toasts, reporting, logging, device data and settings. It also keeps its own single
 * background thread, main-thread handler, image loader and a private preferences file for the
 * pages' key-value store. LynxConfig.application is read while the dependencies are built, so it
 * has to be set before initLynx is called. Other LynxConfig values are read when a call or getter
 * uses them.
 */
package com.bytedance.heycan.lynx.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.lynx.AppFetchController
import com.bytedance.heycan.lynx.HeycanLynxDownloader
import com.bytedance.heycan.lynx.LynxImageLoader
import com.bytedance.heycan.lynx.widget.LynxVideo
import com.google.gson.Gson
import com.lm.components.lynx.LynxDependencies
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.bridge.FetchRequest
import com.lm.components.lynx.bridge.FetchResponse
import com.lm.components.lynx.view.videodocker.CommonVideoPlayBoxView
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Starts the template runtime with the app's parts from [LynxConfig]; pages wait for [readySignal].
 */
object LynxInitializer {

    val readySignal = MutableLiveData<Boolean>()

    /**
     * Called by the start once the core SDKs are up and [LynxConfig] is filled, possibly from the
     * device-info listener's thread, so the signal is posted to the main thread.
     */
    fun initLynx() {
        // Once the signal holds true, a later call returns without building a second dependency
        // set.
        if (readySignal.value == true) {
            return
        }
        LynxRuntimeInitializer.init(AppLynxDependencies())
        readySignal.postValue(true)
    }

    private class AppLynxDependencies : LynxDependencies {
        /**
         * A single thread, so background work from the runtime runs one task at a time in the
         * order it was posted.
         */
        private val background = Executors.newSingleThreadExecutor()
        private val main = Handler(Looper.getMainLooper())
        /**
         * One loader serves every getImageLoader call of the page host.
         */
        private val imageLoader = LynxImageLoader()
        /**
         * Backs jsonStore; setItem writes only strings into it.
         */
        private val nativeItems = LynxConfig.application.getSharedPreferences("lynx_native_items", Context.MODE_PRIVATE)
        /**
         * Template URL of the most recently created list, null until onListCreated runs; with
         * several lists, scroll reports name the last one made.
         */
        private var listUrl: String? = null

        override val context: Context = LynxConfig.application

        override val bridge = object : LynxDependencies.LynxBridgeHandler {
            override fun copyToClipboard(text: String) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("lynx", text))
            }

            override fun openSchema(schema: String, data: JSONObject?) {
                // Only the schema is routed; the data object is not passed on.
                LynxConfig.pageRouter(schema)
            }

            override fun showToast(text: String, duration: Int) {
                // Falls back to the application context when no activity is on top.
                LynxConfig.toast(LynxConfig.topActivityGetter() ?: context, text, duration)
            }

            override fun invokeMethod(request: FetchRequest, isPublic: Boolean, callback: (FetchResponse) -> Unit) {
                // Every call, public or not, goes to the same fetch controller together with the
                // runtime's callback.
                AppFetchController.fetchAsync(request, callback)
            }
        }

        override val reporter = object : LynxDependencies.LynxReporter {
            override fun reportJson(eventName: String, eventData: JSONObject) {
                LynxConfig.reporter.onEvent(eventName, eventData)
            }

            override fun reportEvent(eventName: String, extraValueMap: Map<String, String>) {
                LynxConfig.reporter.onHeaders(eventName, extraValueMap)
            }

            override fun reportMetric(serviceType: String?, value: Int, extraValues: JSONObject?, condition: JSONObject?) {
                // A null service type, extras or condition becomes an empty string or an empty
                // JSON object, so the reporter gets no nulls.
                LynxConfig.reporter.onResponse(serviceType ?: "", value, extraValues ?: JSONObject(), condition ?: JSONObject())
            }

            override fun reportError(error: Throwable) {
                LynxConfig.reporter.onError(error)
            }
        }

        // a list is made (onListCreated with its page), starts scrolling (onScrollStart) or comes to rest (onScrollIdle)
        override val viewCallback = object : LynxDependencies.LynxViewCallback {
            override fun onScrollStart() {
                // Scroll start calls the tracker's report with the last list's URL, and
                // onScrollIdle resets it.
                LynxConfig.fpsTracker.report(listUrl)
            }

            override fun onListCreated(templateUrl: String) {
                listUrl = templateUrl
            }

            override fun onScrollIdle() {
                LynxConfig.fpsTracker.reset()
            }
        }

        override val jsonStore = object : LynxDependencies.LynxJsonStore {
            // Snapshot of every stored pair as one JSON object.
            override fun toJson() = JSONObject(nativeItems.all)

            // Returns defaultValue also when the stored lookup yields null.
            override fun getItem(key: String, defaultValue: String) = nativeItems.getString(key, defaultValue) ?: defaultValue

            override fun setItem(key: String, value: String) {
                // apply updates the in-memory copy at once and writes to disk later, so a
                // following getItem already sees the value.
                nativeItems.edit().putString(key, value).apply()
            }
        }

        override val viewConfig = object : LynxDependencies.LynxViewConfig {
            // Read on each access, so a change of the environment's debug flag is seen without
            // rebuilding the dependencies.
            override val isDebug: Boolean
                get() = LynxConfig.lynxEnv.isDebug
        }

        override val logger = object : LynxDependencies.LynxLogger {
            override fun info(tag: String, message: String) = LynxConfig.logger.info(tag, message)

            override fun error(tag: String, message: String, error: Throwable?) = LynxConfig.logger.warn(tag, message, error)

            override fun warn(tag: String, message: String) = LynxConfig.logger.warn(tag, message)

            override fun debug(tag: String, message: String) = LynxConfig.logger.debug(tag, message)

            override fun verbose(tag: String, message: String) = LynxConfig.logger.debug(tag, message)
        }

        override val runtimeConfig = object : LynxDependencies.LynxRuntimeConfig {
            override val appId: String
                get() = LynxConfig.device.appName
            override val isOfflineMode: Boolean
                get() = LynxConfig.lynxEnv.isOffline
            override val channel: String
                get() = LynxConfig.device.channel
            // A new object is built on each read, carrying the device values current at that
            // moment.
            override val extraParams: JSONObject
                get() = JSONObject()
                    .put("appName", LynxConfig.device.appName)
                    .put("appVersion", LynxConfig.device.appVersion)
                    .put("channel", LynxConfig.device.channel)
                    .put("deviceId", LynxConfig.device.deviceId)
            override val locale: String
                get() = Locale.getDefault().toLanguageTag()
            override val scheme = "heycan"
        }

        override val envInfo = object : LynxDependencies.LynxEnvInfo {
            override val appVersion: String
                get() = LynxConfig.device.appVersion
            // Model and OS release are taken once, when the dependencies are built, unlike the
            // getters around them.
            override val deviceModel: String = Build.MODEL
            override val osVersion: String = Build.VERSION.RELEASE
            override val channelName: String
                get() = LynxConfig.device.channel
            override val userId: String
                get() = LynxConfig.device.deviceId
            override val tags = emptySet<String>()
            override val headers: Map<String, String>
                get() = mapOf("User-Agent" to LynxConfig.lynxEnv.userAgent)
            override val isDevMode: Boolean
                get() = LynxConfig.lynxEnv.isDebug
        }

        override val geckoProvider = object : LynxDependencies.LynxGeckoProvider {
            override fun accessKey() = LynxConfig.device.appName
        }

        override val moduleProvider = object : LynxDependencies.LynxModuleProvider {
            // A new Gson instance is created for each conversion.
            override fun <T> fromJson(json: String, type: Type): T = Gson().fromJson(json, type)

            override fun serialize(obj: Any?): String = Gson().toJson(obj)
        }

        override val dataProvider = object : LynxDependencies.LynxDataProvider {
            override val jsonData: JSONObject
                get() = JSONObject()

            // Named settings come from the settings provider; jsonData is always an empty object.
            override fun getString(name: String) = LynxConfig.settingsProvider(name)
        }

        override val threadHelper = object : LynxDependencies.LynxThreadHelper {
            override fun postToBackground(work: Runnable) = background.execute(work)

            override fun postToMain(work: Runnable) {
                // Queues the work on the main looper through the one shared handler.
                main.post(work)
            }
        }

        // downloads for the page: download starts one, cancelDownload cancels it
        override val navigator = object : LynxDependencies.LynxNavigator {
            override fun cancelDownload(id: String) = HeycanLynxDownloader.cancelDownload(id)

            // Downloads and cancellations both go to the same downloader, matched by the id the
            // page gives.
            override fun download(
                id: String,
                url: String,
                fileName: String,
                mimeType: String,
                callback: LynxDependencies.LynxNavigator.LynxNavigatorCallback
            ) = HeycanLynxDownloader.download(id, url, fileName, mimeType, callback)
        }

        override val pageHost = object : LynxDependencies.LynxPageHost {
            override val isEnabled = true

            override fun getImageLoader() = imageLoader
        }

        /**
         * Each call makes a new video view bound to the given context.
         */
        override val videoPlayBoxFactory: (Context) -> CommonVideoPlayBoxView = { LynxVideo(it) }
    }
}
