/*
 * Holds the host app's hooks for the publish module in one global object: logger, network,
 * account, routers to other screens, dialogs and the uploader. The host calls createBuilder first,
 * which stores the application and registers PublishHeaderInjector. It then chains Builder setters
 * that write straight into this object, and calls initialize last. Lateinit hooks throw
 * UninitializedPropertyAccessException if read before their setter runs, while toast, uploader and
 * useTestPrefixInTitle work without setup. initialize starts PublishTaskRegistry on a coroutine
 * only when enable() was called.
 */
package com.bytedance.heycan.publish.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.presenter.PublishBuilder
import com.bytedance.heycan.publish.upload.PublishUploadActivity
import com.bytedance.heycan.publish.upload2.MockUploader
import com.bytedance.heycan.publish.upload2.UploadController
import com.bytedance.heycan.ui.base.IntentLauncher
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.heycan.util.thread.MainThreadUtils
import org.json.JSONObject

object PublishConfig {

    /**
     * Set true only by Builder.enable; initialize reads it to decide whether PublishTaskRegistry
     * starts.
     */
    var enabled = false

    /**
     * Assigned in createBuilder; reading it before that throws.
     */
    lateinit var application: Context

    lateinit var logger: Logger2

    lateinit var network: Network

    lateinit var fpsTracker: FpsTracker

    lateinit var account: Account

    lateinit var homePageRouter: (Context) -> Unit

    lateinit var mediaRouter: (Context, ArrayList<String>, Int, Int) -> Unit

    /**
     * The chosen cover comes back through callback as path and position rather than as a return
     * value, so the result can arrive after the router returns.
     */
    lateinit var videoCoverRouter: (launcher: IntentLauncher, videoPath: String, coverPosition: Int, editorParam: String, callback: (coverPath: String, coverPosition: Int) -> Unit) -> Unit

    lateinit var mediaEditorRouter: (Activity, Int, String, String, String, String, Int) -> Unit

    lateinit var audioEditorRouter: (Activity, String, String, String, Int) -> Unit

    lateinit var webViewRouter: (Context, String) -> Unit

    /**
     * Default shows a Toast.LENGTH_SHORT; withToast replaces it.
     */
    var toast: (Context, String) -> Unit = { context, text ->
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Stays MockUploader(false) unless withUploader swaps in the host controller.
     */
    var uploader: UploadController = MockUploader(false)

    /**
     * Passes each block to MainThreadUtils.runOnMainThread, whereas deferredRunner below goes
     * through postOnMainThread.
     */
    val immediateRunner: (() -> Unit) -> Unit = {
        MainThreadUtils.runOnMainThread(it)
    }

    private val deferredRunner: (() -> Unit) -> Unit = {
        MainThreadUtils.postOnMainThread(it)
    }

    lateinit var notifyProfileUpdateMaterial: (String, JSONObject) -> Unit

    val postSource = "user_post_heycan"

    /**
     * Sent with text template posts; the host sets it to the effect SDK it ships.
     */
    var effectSdkVersion = ""

    lateinit var exporter: PublishBuilder

    /**
     * Function reference to goToUpload, so the action can be handed around as a plain lambda
     * value.
     */
    val goToUploadAction: (Activity, ArrayList<Media>) -> Unit = this::goToUpload

    val title = ""

    /**
     * Returns false until withUseTestPrefixInTitle supplies a host check.
     */
    var useTestPrefixInTitle: () -> Boolean = { false }

    /**
     * Opens PublishUploadActivity with the media list. from_type copies the calling activity's own
     * type extra, so a caller launched without that extra sends 0. putParcelableArrayListExtra
     * requires Media to be Parcelable.
     */
    fun goToUpload(activity: Activity, medias: ArrayList<Media>) {
        val intent = Intent(activity, PublishUploadActivity::class.java)
        intent.putExtra("finish_go_home", true)
        intent.putExtra("is_from_edit", true)
        intent.putExtra("from_type", activity.intent.getIntExtra("type", 0))
        intent.putParcelableArrayListExtra("medias", medias)
        activity.startActivity(intent)
    }

    /**
     * content is nullable here, unlike in showBottomConfirmDialog, and the user's choice comes
     * back through onPositiveButtonClicked or onCanceled.
     */
    lateinit var showConfirmDialog: (
        activity: Activity,
        title: String,
        content: String?,
        iconRes: Int,
        positiveButtonRes: Int,
        onPositiveButtonClicked: () -> Unit,
        onCanceled: () -> Unit
    )
        -> Unit

    /**
     * content is non-null here and a darkTheme flag is added; the outcome again arrives through
     * the two callbacks.
     */
    lateinit var showBottomConfirmDialog: (
        activity: Activity,
        title: String,
        content: String,
        darkTheme: Boolean,
        imageRes: Int,
        positiveButtonRes: Int,
        onPositiveButtonClicked: () -> Unit,
        onCanceled: () -> Unit,
    ) -> Unit

    lateinit var showEditorFps: () -> Boolean

    lateinit var getConfig: (applicationContext: Context, funcName: String) -> JSONObject

    /**
     * Stores application and registers PublishHeaderInjector with the app's activity lifecycle,
     * then returns a fresh Builder; each call registers one more injector.
     */
    fun createBuilder(application: Application): Builder {
        this.application = application
        application.registerActivityLifecycleCallbacks(PublishHeaderInjector())
        return Builder()
    }

    /**
     * Carries no state of its own: every setter writes straight into PublishConfig and returns
     * this, so a value takes effect at once, even if initialize is never called.
     */
    class Builder {
        fun withLogger(logger: Logger2): Builder {
            PublishConfig.logger = logger
            return this
        }

        fun withNetwork(network: Network): Builder {
            PublishConfig.network = network
            return this
        }

        fun withMediaRouter(mediaRouter: (Context, ArrayList<String>, Int, Int) -> Unit): Builder {
            PublishConfig.mediaRouter = mediaRouter
            return this
        }

        fun withVideoCoverRouter(videoCoverRouter: (launcher: IntentLauncher, videoPath: String, coverPosition: Int, editorParam: String, callback: (coverPath: String, coverPosition: Int) -> Unit) -> Unit): Builder {
            PublishConfig.videoCoverRouter = videoCoverRouter
            return this
        }

        fun withHomePageRouter(homePageRouter: (Context) -> Unit): Builder {
            PublishConfig.homePageRouter = homePageRouter
            return this
        }

        fun withWebViewRouter(webViewRouter: (Context, String) -> Unit): Builder {
            PublishConfig.webViewRouter = webViewRouter
            return this
        }

        fun withToast(toast: (Context, String) -> Unit): Builder {
            PublishConfig.toast = toast
            return this
        }

        fun withUploader(uploader: UploadController): Builder {
            PublishConfig.uploader = uploader
            return this
        }

        fun withNotifyProfileUpdateMaterial(notifyProfileUpdateMaterial: (String, JSONObject) -> Unit): Builder {
            PublishConfig.notifyProfileUpdateMaterial = notifyProfileUpdateMaterial
            return this
        }

        fun withAccount(account: Account): Builder {
            PublishConfig.account = account
            return this
        }

        /**
         * Only this flips enabled; without it initialize does nothing beyond its checks.
         */
        fun enable(): Builder {
            PublishConfig.enabled = true
            return this
        }

        fun withExporter(exporter: PublishBuilder): Builder {
            PublishConfig.exporter = exporter
            return this
        }

        fun withShowConfirmDialog(showConfirmDialog:
                                  (
                                      activity: Activity,
                                      title: String,
                                      content: String?,
                                      iconRes: Int,
                                      positiveButtonRes: Int,
                                      onPositiveButtonClicked: () -> Unit,
                                      onCanceled: () -> Unit
                                  )
                                  -> Unit
        ): Builder {
            PublishConfig.showConfirmDialog = showConfirmDialog
            return this
        }

        fun withShowBottomConfirmDialog(showBottomConfirmDialog:
                                        (
                                            activity: Activity,
                                            title: String,
                                            content: String,
                                            darkTheme: Boolean,
                                            imageRes: Int,
                                            positiveButtonRes: Int,
                                            onPositiveButtonClicked: () -> Unit,
                                            onCanceled: () -> Unit,
                                        ) -> Unit
        ): Builder {
            PublishConfig.showBottomConfirmDialog = showBottomConfirmDialog
            return this
        }

        fun withUseTestPrefixInTitle(useTestPrefixInTitle: () -> Boolean): Builder {
            PublishConfig.useTestPrefixInTitle = useTestPrefixInTitle
            return this
        }

        fun withMediaEditorRouter(mediaEditorRouter: (Activity, Int, String, String, String, String, Int) -> Unit): Builder {
            PublishConfig.mediaEditorRouter = mediaEditorRouter
            return this
        }

        fun withAudioEditorRouter(audioEditorRouter: (Activity, String, String, String, Int) -> Unit): Builder {
            PublishConfig.audioEditorRouter = audioEditorRouter
            return this
        }

        fun withShowEditorFps(showEditorFps: () -> Boolean): Builder {
            PublishConfig.showEditorFps = showEditorFps
            return this
        }

        fun withGetConfig(getConfig: (applicationContext: Context, funcName: String) -> JSONObject): Builder {
            PublishConfig.getConfig = getConfig
            return this
        }

        fun withFpsTracker(fpsTracker: FpsTracker): Builder {
            PublishConfig.fpsTracker = fpsTracker
            return this
        }

        /**
         * Call after the setters. Kotlin assert checks logger and homePageRouter only when JVM
         * assertions are enabled, and then throws AssertionError whose message is the lambda's
         * result; the other hooks are not checked here.
         */
        fun initialize() {
            assert(::logger.isInitialized) {
                IllegalArgumentException("Please set logger before call init function.")
            }
            assert(::homePageRouter.isInitialized) {
                IllegalArgumentException("Please set homePageRouter before call init function.")
            }
            // PublishTaskRegistry.start is handed to CoroutineUtils.launchAsync rather than called
            // inline.
            if (enabled) {
                CoroutineUtils.launchAsync {
                    PublishTaskRegistry.start()
                }
            }
        }
    }
}
