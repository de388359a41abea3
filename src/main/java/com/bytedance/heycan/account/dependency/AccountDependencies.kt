/*
 * Holds the host app's services and callbacks for the account module in one process-wide object,
 * filled through a fluent builder. init stores the Application and returns a builder whose
 * with-methods each write one field straight onto this object. setup then starts the permission
 * announcements, hands OAuth uri handling to the host's Lynx hook and registers report events.
 * Most fields are lateinit, so reading one before its builder call has run throws
 * UninitializedPropertyAccessException.
 */
package com.bytedance.heycan.account.dependency

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.account.oauth.LynxOAuthHandler
import com.bytedance.heycan.util.report.ReportManager
import org.json.JSONObject

object AccountDependencies {

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance get() = this

    lateinit var application: Application
    lateinit var logger: AccountLogger
    lateinit var versionName: String
    lateinit var webRouter: (Context, url: String, hideBar: String) -> Unit
    lateinit var galleryRouter: (context: Context, source: String) -> Unit
    lateinit var toast: (context: Context, text: String) -> Unit
    lateinit var reporter: (event: String, params: Map<String, String?>) -> Unit
    lateinit var homeRouter: (context: Context, fromSync: Boolean) -> Unit
    lateinit var network: NetworkClient
    /**
     * Optional, unlike the lateinit fields around it: it stays null unless withLynxEventSender is
     * called, so readers must null-check it.
     */
    var lynxEventSender: ((eventName: String, eventObject: JSONObject?) -> Unit)? = null

    lateinit var deeplinkRouter: (Context, Uri) -> Boolean
    /**
     * The host hook that receives the module's uri-handling function from setup; if it is never
     * supplied, setup registers nothing and the handlers below go unused.
     */
    private var lynxUrlHandler: (((Context, Uri) -> Boolean) -> Unit)? = null
    /**
     * Holds a single LynxOAuthHandler, created when this object is first initialised.
     */
    private val handlers = listOf<LynxOAuthHandler>(
        LynxOAuthHandler()
    )

    lateinit var createLoadingDialog: (activity:Activity, text:String?) -> Dialog
    lateinit var createLoadingView: (context: Context) -> View
    lateinit var showPermissionDialog: (String, AppCompatActivity) -> Unit
    /**
     * AnnounceSetup calls this with string resource ids for positiveText and negativeText and an
     * empty negative callback.
     */
    lateinit var showConfirmDialog: (Activity, title: String, text:String?, positiveText:Int, negativeText:Int, positiveCallback:() -> Unit, negativeCallback:() -> Unit) -> Unit

    /**
     * setup passes the stored application to AnnounceSetup.init, so this must run before setup;
     * the builder returned here carries no state of its own.
     */
    fun init(application: Application): AccountDependenciesBuilder {
        this.application = application
        return AccountDependenciesBuilder()
    }

    /**
     * Every with-method writes directly onto AccountDependencies and returns the same builder for
     * chaining. A value is therefore live as soon as it is set, even before setup, and a second
     * call to the same method replaces the first value.
     */
    class AccountDependenciesBuilder {

        fun withLogger(logger: AccountLogger): AccountDependenciesBuilder {
            AccountDependencies.logger = logger
            return this
        }
        fun withWebRouter(webRouter: (Context, url: String, hideBar: String) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.webRouter = webRouter
            return this
        }
        fun withVersionName(versionName: String): AccountDependenciesBuilder {
            AccountDependencies.versionName = versionName
            return this
        }
        fun withGalleryRouter(galleryRouter: (context: Context, source: String) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.galleryRouter = galleryRouter
            return this
        }
        fun withToast(toast: (context: Context, text: String) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.toast = toast
            return this
        }
        fun withReporter(reporter: (event: String, params: Map<String, String?>) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.reporter = reporter
            return this
        }
        fun withHomeRouter(homeRouter: (context: Context, fromSync: Boolean) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.homeRouter = homeRouter
            return this
        }
        fun withNetwork(network: NetworkClient): AccountDependenciesBuilder {
            AccountDependencies.network = network
            return this
        }
        fun withLynxEventSender(lynxEventSender: (eventName: String, eventObject: JSONObject?) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.lynxEventSender = lynxEventSender
            return this
        }
        fun withDeeplinkRouter(deeplinkRouter: (Context, Uri) -> Boolean): AccountDependenciesBuilder {
            AccountDependencies.deeplinkRouter = deeplinkRouter
            return this
        }
        fun withLynxUrlHandler(lynxUrlHandler: (((Context, Uri) -> Boolean) -> Unit)): AccountDependenciesBuilder {
            AccountDependencies.lynxUrlHandler = lynxUrlHandler
            return this
        }

        fun withCreateLoadingDialog(createLoadingDialog: (activity:Activity, text:String?) -> Dialog): AccountDependenciesBuilder {
            AccountDependencies.createLoadingDialog = createLoadingDialog
            return this
        }
        fun withCreateLoadingView(createLoadingView: (context: Context) -> View): AccountDependenciesBuilder {
            AccountDependencies.createLoadingView = createLoadingView
            return this
        }
        fun withPermissionDialog(block: (String, AppCompatActivity) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.showPermissionDialog = block
            return this
        }

        fun withShowConfirmDialog(showConfirmDialog:(Activity, title: String, text:String?, positiveText:Int, negativeText:Int, positiveCallback:() -> Unit, negativeCallback:() -> Unit) -> Unit): AccountDependenciesBuilder {
            AccountDependencies.showConfirmDialog = showConfirmDialog
            return this
        }

        /**
         * AnnounceSetup's logger field copies AccountDependencies.logger when that object is first
         * touched here, so withLogger must be called before setup. Nothing guards against a second
         * call, which would repeat every step below.
         */
        fun setup() {
            AnnounceSetup.init(application)
            // Passes every uri to each handler; the last handler's result is returned
            lynxUrlHandler?.invoke { context, uri ->
                var handled = false
                // Every handler runs for every uri; a true result from one handler does not stop
                // the loop.
                handlers.forEach {
                    handled = it.handleUri(context, uri)
                }
                handled
            }
            // No condition guards this block, so all six events are registered on every call to
            // setup, whether or not a Lynx url handler was supplied.
            ReportManager.registerEvent(
                "bind_status",
                "status", "bind_app", "from_page", "error_type"
            )
            ReportManager.registerEvent("settings_option_click", "entrance_type")
            ReportManager.registerEvent("sign_out_popup_click", "click")
            ReportManager.registerEvent("user_privacy_guide_popup_click", "click")
            ReportManager.registerEvent("reconfirm_user_privacy_guide_popup_click", "click")
            ReportManager.registerEvent(
                "bind_finish",
                "action","status","app","fail_reason","from_page"
            )
        }
    }
}
