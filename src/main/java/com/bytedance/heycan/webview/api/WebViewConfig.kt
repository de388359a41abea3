/*
 * Holds, in one process-wide object, the host app's services and callbacks that the web view code
 * reads, and tracks the activities that are alive. configure stores the Application and returns a
 * ConfigBuilder. Each with-method on that builder writes straight into this object's lateinit
 * fields. initialize then checks that four of those fields are set and registers lifecycle
 * callbacks that keep the activity list current. configure must come before initialize, because
 * initialize reads the stored application.
 */
package com.bytedance.heycan.webview.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.webview.api.spi.Account
import com.bytedance.heycan.webview.api.spi.DeviceInfo
import com.bytedance.heycan.webview.api.spi.Logger2
import com.bytedance.heycan.webview.api.spi.Network
import com.bytedance.heycan.webview.api.spi.Reporter
import com.bytedance.heycan.webview.api.spi.WebEnv
import java.lang.ref.WeakReference

object WebViewConfig {
    /**
     * Reading any of these lateinit fields before it is set throws
     * UninitializedPropertyAccessException; initialize checks only device, network, reporter and
     * imageSelector, so the rest may still be unset afterwards.
     */
    lateinit var logger: Logger2
    lateinit var device: DeviceInfo
    lateinit var network: Network
    lateinit var reporter: Reporter
    lateinit var account: Account
    lateinit var webEnv: WebEnv
    lateinit var imageSelector: (BaseActivity,(Uri?) -> Unit) -> Unit
    lateinit var createLoadingView: (Context) -> View
    lateinit var showPermissionDialog: (permission: String, activity: AppCompatActivity) -> Unit
    lateinit var deeplinkRouter: (Context,Uri) -> Boolean
    lateinit var showConfirmDialog: (activity: Activity,title: String, message: String, confirmTextRes: Int, cancelTextRes: Int, onConfirm: () -> Unit, onCancel: () -> Unit) -> Unit
    private lateinit var application: Application
    // Activities currently alive, held weakly so they can be collected
    private val activities = mutableListOf<WeakReference<Activity>>()

    /**
     * Returns the tracked list itself, not a copy, so changes made by a caller also change what
     * the lifecycle callbacks see and edit.
     */
    fun getActivities(): MutableList<WeakReference<Activity>> {
        return activities
    }

    /**
     * A second call replaces the stored application; builders returned by earlier calls still
     * write to the same shared fields.
     */
    fun configure(application: Application): ConfigBuilder {
        this.application = application
        return ConfigBuilder()
    }


    /**
     * Keeps no state of its own: each setter takes effect at once, even if initialize is never
     * called, and a later call to the same setter overwrites the earlier value.
     */
    class ConfigBuilder {

        fun withLogger(logger: Logger2): ConfigBuilder {
            WebViewConfig.logger = logger
            return this
        }

        fun withDevice(device: DeviceInfo): ConfigBuilder {
            WebViewConfig.device = device
            return this
        }

        fun withAccount(account: Account): ConfigBuilder {
            WebViewConfig.account = account
            return this
        }

        fun withNetwork(network: Network): ConfigBuilder {
            WebViewConfig.network = network
            return this
        }

        fun withReporter(reporter: Reporter): ConfigBuilder {
            WebViewConfig.reporter = reporter
            return this
        }

        fun withWebEnv(webEnv: WebEnv): ConfigBuilder {
            WebViewConfig.webEnv = webEnv
            return this
        }
        fun withImageSelector(imageSelector: (BaseActivity, (Uri?) -> Unit) -> Unit): ConfigBuilder {
            WebViewConfig.imageSelector = imageSelector
            return this
        }
        fun withCreateLoadingView(createLoadingView: (Context) -> View): ConfigBuilder {
            WebViewConfig.createLoadingView = createLoadingView
            return this
        }
        fun withDeeplinkRouter(deeplinkRouter: (Context,Uri) -> Boolean): ConfigBuilder {
            WebViewConfig.deeplinkRouter = deeplinkRouter
            return this
        }
        fun withPermissionDialog(block: (permission: String, activity: AppCompatActivity) -> Unit): ConfigBuilder {
            WebViewConfig.showPermissionDialog = block
            return this
        }
        fun withConfirmDialog(showConfirmDialog: (activity: Activity,title: String, message: String, confirmTextRes:Int, cancelTextRes: Int, onConfirm: () -> Unit, onCancel: () -> Unit) -> Unit): ConfigBuilder {
            WebViewConfig.showConfirmDialog = showConfirmDialog
            return this
        }
        /**
         * A missing required field makes require throw IllegalArgumentException carrying the given
         * message, and no callbacks are registered; each successful call registers one more set of
         * callbacks with the application.
         */
        fun initialize() {
            require(::device.isInitialized)  { "Please set device before call init function." }
            require(::network.isInitialized)  { "Please set network before call init function." }
            require(::reporter.isInitialized)  { "Please set reporter before call init function." }
            require(::imageSelector.isInitialized)  { "Please set imageSelector before call init function." }
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks{
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // Mapping turns each weak reference into its activity, or null if it has been
                    // cleared. The membership check then keeps an activity from being listed
                    // twice. For example, [A, cleared] maps to [A, null], so creating A again adds
                    // nothing.
                    if(activity !in getActivities().map{it.get()}){
                        getActivities().add(WeakReference(activity))
                    }
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {

                }

                override fun onActivityPaused(activity: Activity) {

                }

                override fun onActivityStopped(activity: Activity) {

                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

                }

                override fun onActivityDestroyed(activity: Activity) {
                    // Matches by equality against each reference's current activity and removes
                    // only the first match. This is the only place entries are removed, so a
                    // reference that clears without this callback firing stays in the list.
                    getActivities().find { activity == it.get() }?.let { getActivities().remove(it) }
                }
            })
        }
    }
}
