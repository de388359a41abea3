/*
 * Holds process-wide dependencies for the Lynx layer, all supplied by the host app. init stores
 * the Application and returns a Builder whose with* methods write straight into this object, so
 * each value takes effect when its method runs and build() adds nothing. The lateinit fields throw
 * on read if their setter never ran, so every dependency a caller uses must be provided first. URI
 * interceptors are collected separately through addUriInterceptor, and handleDevtoolIntent
 * prepares remote debugging only when lynxEnv reports debug.
 */
package com.bytedance.heycan.lynx.bridge

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.lynx.api.LynxEventCallback
import com.bytedance.heycan.lynx.api.LynxInfo
import com.bytedance.heycan.lynx.api.LynxLogger
import com.bytedance.heycan.lynx.api.LynxNetwork
import com.bytedance.heycan.lynx.api.LynxStatus
import com.bytedance.heycan.lynx.api.LynxWebCallback
import com.zenlafen.devtoolwrapper.LynxDevtoolGlobalHelper
import com.zenlafen.tasm.LynxEnv

object LynxConfig {

    lateinit var application: Application

    /**
     * 通用配置项 log
     */
    lateinit var logger: LynxLogger

    /**
     * 业务数据打点处理
     */
    lateinit var reporter: LynxEventCallback

    /**
     * App 相关配置
     */
    lateinit var settingsProvider: (String) -> String

    lateinit var network: LynxNetwork

    lateinit var device: LynxInfo

    lateinit var downloader: LynxWebCallback

    /**
     * 内部提供 Toast 样式显示
     */
    lateinit var toast: (Context, String, Int) -> Unit

    /**
     * 会传回一个 uri 地址
     */
    lateinit var pageRouter: (String) -> Unit

    /**
     * May return null, so callers must handle having no Activity.
     */
    lateinit var topActivityGetter: () -> Activity?

    lateinit var lynxEnv: LynxStatus

    lateinit var fpsTracker: FpsTracker

    lateinit var createLoadingView: (Context) -> View?
    lateinit var showConfirmDialog: (context: Activity, iconUrl: String?, message: String, cancel: Int, ok: Int, onOk: () -> Unit, onCancel: () -> Unit) -> Unit
    lateinit var showPermissionDialog: (content: String, target: AppCompatActivity, onOk: () -> Unit) -> Unit

    /**
     * A factory, so the list is produced anew each time it is invoked.
     */
    lateinit var bridgeHandlers: () -> List<Any>

    /**
     * Kept in the order added; unlike the lateinit fields it starts empty, so reading it before
     * setup does not throw.
     */
    val uriInterceptors: MutableList<(Context, Uri) -> Boolean> = mutableListOf()

    /**
     * The only place application is assigned; the returned Builder sets the rest.
     */
    fun init(application: Application): Builder {
        this.application = application
        return Builder()
    }

    /**
     * Each with* returns the same Builder for chaining, and calling one twice keeps the last
     * value.
     */
    class Builder {
        fun build() { }

        fun withDevice(device: LynxInfo): Builder {
            LynxConfig.device = device
            return this
        }

        fun withLogger(logger: LynxLogger): Builder {
            LynxConfig.logger = logger
            return this
        }

        fun withDownloader(downloader: LynxWebCallback): Builder {
            LynxConfig.downloader = downloader
            return this
        }

        fun withReporter(reporter: LynxEventCallback): Builder {
            LynxConfig.reporter = reporter
            return this
        }

        fun withToast(toast: (Context, String, Int) -> Unit): Builder {
            LynxConfig.toast = toast
            return this
        }

        fun withSettingsProvider(settingsProvider: (String) -> String): Builder {
            LynxConfig.settingsProvider = settingsProvider
            return this
        }

        fun withNetwork(network: LynxNetwork): Builder {
            LynxConfig.network = network
            return this
        }

        fun withPageRouter(pageRouter: (String) -> Unit): Builder {
            LynxConfig.pageRouter = pageRouter
            return this
        }

        fun withLynxEnv(lynxEnv: LynxStatus): Builder {
            LynxConfig.lynxEnv = lynxEnv
            return this
        }

        fun withBridgeHandlers(handlers: () -> List<Any>): Builder {
            LynxConfig.bridgeHandlers = handlers
            return this
        }

        fun withLoadingView(createLoadingView: (Context) -> View?): Builder {
            LynxConfig.createLoadingView = createLoadingView
            return this
        }

        fun withTopActivityGetter(getter: () -> Activity?): Builder {
            LynxConfig.topActivityGetter = getter
            return this
        }

        fun withConfirmDialog(block: (context: Activity, iconUrl: String?, message: String, cancel: Int, ok: Int, onOk: () -> Unit, onCancel: () -> Unit) -> Unit): Builder {
            LynxConfig.showConfirmDialog = block
            return this
        }

        fun withPermissionDialog(block: (content: String, target: AppCompatActivity, onOk: () -> Unit) -> Unit): Builder {
            LynxConfig.showPermissionDialog = block
            return this
        }

        fun withFpsTracker(fpsTracker: FpsTracker): Builder {
            LynxConfig.fpsTracker = fpsTracker
            return this
        }
    }

    fun addUriInterceptor(block: (Context, Uri) -> Boolean) {
        uriInterceptors += block
    }

    /**
     * Supplied through withFpsTracker; report takes a nullable URL.
     */
    interface FpsTracker {
        fun report(url: String?)
        fun reset()
    }

    fun handleDevtoolIntent(intent: Intent) {
        // Reads lynxEnv, so withLynxEnv must have run; outside debug the intent is ignored.
        if (lynxEnv.isDebug) {
            LynxEnv.d().b(true)
            LynxEnv.d().a(true)
            LynxEnv.d().c(true)

            // The intent's data URI as a string, possibly null, is passed on only when the devtool
            // helper says it should prepare remote debugging for it.
            val urlString = intent.dataString
            val devtoolGlobalHelper = LynxDevtoolGlobalHelper.getInstance()
            if (devtoolGlobalHelper.shouldPrepareRemoteDebug(urlString)) {
                devtoolGlobalHelper.prepareRemoteDebug(urlString)
            }
        }
    }
}
