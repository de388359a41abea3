/*
 * Single interface that a host app implements to give the Lynx component what it needs. It
 * supplies a context, a bridge, reporting, logging, view and runtime config, environment info,
 * data, threading, downloads, page hosting and image loading, mostly as nested interfaces. The
 * video factories and module map have defaults, so implementers override only what they change.
 * openLivePreviewFactory and the two factory functions build the module's own players.
 * videoPlayBoxFactory has no default and must always be supplied.
 */
package com.lm.components.lynx

import android.content.Context
import com.lm.components.lynx.bridge.FetchRequest
import com.lm.components.lynx.bridge.FetchResponse
import com.lm.components.lynx.contract.JsonDecoder
import com.lm.components.lynx.contract.ObjectSerializer
import com.lm.components.lynx.video.LynxVideoDockerPlayer
import com.lm.components.lynx.video.LynxVideoDockerRoomPlayer
import com.lm.components.lynx.video.LynxXelementVideoPlayer
import com.lm.components.lynx.view.videodocker.CommonOpenLivePreviewView
import com.lm.components.lynx.view.videodocker.CommonVideoPlayBoxView
import com.lm.components.lynx.view.videodocker.VideoDockerView
import com.zenlafen.jsbridge.LynxModule
import org.json.JSONException
import org.json.JSONObject

interface LynxDependencies {
    val context: Context

    val bridge: LynxBridgeHandler

    val reporter: LynxReporter

    val viewCallback: LynxViewCallback

    val jsonStore: LynxJsonStore

    val viewConfig: LynxViewConfig

    val logger: LynxLogger

    val runtimeConfig: LynxRuntimeConfig

    val envInfo: LynxEnvInfo

    val geckoProvider: LynxGeckoProvider

    val moduleProvider: LynxModuleProvider

    val dataProvider: LynxDataProvider

    val threadHelper: LynxThreadHelper

    val navigator: LynxNavigator

    val pageHost: LynxPageHost

    /**
     * Abstract, unlike openLivePreviewFactory below, so every implementation has to provide this
     * factory.
     */
    val videoPlayBoxFactory: (Context) -> CommonVideoPlayBoxView

    /**
     * The getter returns a new lambda on each read. Each call of that lambda builds a new
     * LynxVideoDockerRoomPlayer for the given context.
     */
    val openLivePreviewFactory: (Context) -> CommonOpenLivePreviewView
        get() = { LynxVideoDockerRoomPlayer(it) }

    /**
     * By default no extra bridge modules are registered.
     */
    fun getModuleMap(): Map<String, Class<out LynxModule>> = emptyMap()

    fun getXElementVideoFactory(): (Context) -> com.bytedance.ies.xelement.LynxVideoView = { LynxXelementVideoPlayer(it) }

    fun getVideoDockerFactory(): (Context) -> VideoDockerView = { LynxVideoDockerPlayer(it) }

    interface LynxBridgeHandler {

        fun copyToClipboard(text: String)

        fun openSchema(schema: String, data: JSONObject?)

        fun showToast(text: String, duration: Int)

        /**
         * The response is delivered through callback rather than returned. isPublic is passed on
         * unchanged with the request.
         */
        fun invokeMethod(request: FetchRequest, isPublic: Boolean, callback: (FetchResponse) -> Unit)
    }

    interface LynxReporter {

        fun reportJson(eventName: String, eventData: JSONObject)

        fun reportEvent(eventName: String, extraValueMap: Map<String, String>)

        /**
         * serviceType, extraValues and condition may all be null; only value is required.
         */
        fun reportMetric(serviceType: String?, value: Int, extraValues: JSONObject?, condition: JSONObject?)

        fun reportError(error: Throwable)
    }

    interface LynxViewCallback {

        fun onScrollStart()

        fun onListCreated(templateUrl: String)

        fun onScrollIdle()
    }

    interface LynxJsonStore {

        @Throws(JSONException::class)
        fun toJson(): JSONObject

        fun getItem(key: String, defaultValue: String): String

        fun setItem(key: String, value: String)
    }

    interface LynxViewConfig {

        /**
         * Defaults to 1.0f unless the host overrides it.
         */
        val fontScale: Float
            get() = 1.0f

        val isDebug: Boolean
            get() = false

        /**
         * Whether lists scale their fling velocity by [flingVelocityScale]; off by default.
         */
        val enableFlingVelocityScale: Boolean
            get() = false

        val flingVelocityScale: Float
            get() = 1.0f
    }

    interface LynxLogger {

        fun info(tag: String, message: String)

        fun error(tag: String, message: String, error: Throwable?)

        fun warn(tag: String, message: String)

        fun debug(tag: String, message: String)

        fun verbose(tag: String, message: String)
    }

    interface LynxRuntimeConfig {

        val appId: String

        val isOfflineMode: Boolean

        val channel: String

        val extraParams: JSONObject

        val locale: String

        /**
         * The scheme of template urls, as in <scheme>://lynxview?channel=...&bundle=...
         */
        val scheme: String

        /**
         * Implementations that do not override this get 500 milliseconds.
         */
        val timeoutMs: Long
            get() = 500L
    }

    interface LynxEnvInfo {

        val appVersion: String

        val deviceModel: String

        val osVersion: String

        val channelName: String

        val userId: String

        val tags: Set<String>

        val headers: Map<String, String>

        val isDevMode: Boolean

        /**
         * The package-store lane the templates come from; none by default.
         */
        fun geckoLane(): String = ""
    }

    /**
     * Declares no members of its own and only names the library interface it extends.
     */
    interface LynxGeckoProvider : com.bytedance.geckox.j.c_2

    /**
     * Merges JsonDecoder and ObjectSerializer into one provider type, so a single object serves
     * both roles.
     */
    interface LynxModuleProvider : JsonDecoder, ObjectSerializer

    interface LynxDataProvider {

        val jsonData: JSONObject

        fun getString(name: String): String
    }

    interface LynxThreadHelper {

        /**
         * Which thread runs the work is left entirely to the implementation.
         */
        fun postToBackground(work: Runnable)

        fun postToMain(work: Runnable)
    }

    interface LynxNavigator {

        /**
         * Outcomes arrive through separate methods: an int for progress, a String path on success
         * and a String message on failure.
         */
        interface LynxNavigatorCallback {

            fun onStart()

            fun onSuccess(path: String)

            fun onProgress(progress: Int)

            fun onCancel()

            fun onFail(errMsg: String)
        }

        /**
         * Takes the same id that was given to download, the only value linking the two calls.
         */
        fun cancelDownload(id: String)

        fun download(
            id: String,
            url: String,
            fileName: String,
            mimeType: String,
            callback: LynxNavigatorCallback
        )
    }

    interface LynxPageHost {
        /**
         * Abstract, while release, isInitialized and initialize all have defaults.
         */
        val isEnabled: Boolean

        fun getImageLoader(): LynxImageLoader

        fun release() {}

        /**
         * With neither this nor initialize overridden, the host always reports itself as
         * uninitialized, even after initialize is called.
         */
        fun isInitialized(): Boolean = false

        fun initialize() {}
    }

    interface LynxImageLoader {

        /**
         * Returns nothing. The result arrives through callback, and postbackId, the requested size
         * and filter are passed along with it.
         */
        fun loadImage(
            context: Context,
            url: String,
            postbackId: String,
            reqWidth: Float,
            reqHeight: Float,
            filter: com.bytedance.lynx.tasm.ui.imageloader.ImageLoader.BitmapFilter?,
            callback: com.bytedance.lynx.tasm.ui.imageloader.ImageLoader.LoadCallback
        )

        fun preloadImage(context: Context, url: String)
    }
}
