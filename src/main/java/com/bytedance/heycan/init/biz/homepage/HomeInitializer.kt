/*
 * Connects the homepage module to the rest of the app by handing HomepageConfig's builder a set of
 * callbacks (logging, network, Lynx readiness, account state, routers to pickers, publish upload,
 * web views and deep links, dialogs, permissions, upgrade checks, and live data for publish counts
 * and login state), then building it and registering deferred report events. The lambdas run
 * whenever HomepageConfig invokes them, and each delegates to an app-side singleton.
 * AccountLoginProvider adapts AccountDelegate to AccountApi, storing each listener's wrapper in
 * that listener's tag so removal can find it. openAudioPicker and openMediaSelector build picker
 * intents that chain into the publish screen.
 */
package com.bytedance.heycan.init.biz.homepage

import android.app.Activity
import android.app.ActivityOptions
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.util.PermissionHelper
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.developer.launcher.DeveloperLauncher
import com.bytedance.heycan.homepage.api.AccountApi
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.init.AppInitializer
import com.bytedance.heycan.init.sdk.core.SettingsManager
import com.bytedance.heycan.init.sdk.upgrade.UpgradeInit
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.AudioSelectorBuilder
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.publish.api.PublishTaskRegistry
import com.bytedance.heycan.publish.intent.PublishIntentBuilder
import com.bytedance.heycan.publish.intent.PublishUploadIntentBuilder
import com.bytedance.heycan.widget.dialog.ConfirmDialog
import com.bytedance.heycan.ui.util.statusBarHeight
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.webview.api.WebViewIntent
import com.bytedance.sdk.account.api.a_2
import com.bytedance.sdk.account.api.b_2
import com.bytedance.ug.sdk.deeplink.DeepLinkApi
import org.json.JSONObject
import com.lm.components.lynx.msgcenter.LynxMsgCenter

/**
 * 首页模块初始化
 */
object HomeInitializer {

    /**
     * Builds the homepage configuration first and only then registers the report events, so both
     * are in place once this returns.
     */
    fun initHomepage(application: Application) {
        HomepageConfig.createBuilder(application)
            // 是否 debug 开启
            .withDebugEnabled(AppInfo.isDebugMode())
            // 注入 log
            .withLogger(HomepageLogger())
            // 注入网络请求
            .withNetwork(HomepageNetworkClient())
            .withLynxInitLiveData {
                // Hands back LynxInitializer's readySignal, so the homepage waits on the same
                // signal that Lynx initialization drives.
                LynxInitializer.readySignal
            }
            .withNotifyUnreadCountUpdate { event, args ->
                LynxMsgCenter.sendEvent(event, "", args) {}
            }
            .withMediaRouter { context: Context, bizType: Int ->
                openMediaSelector(context, bizType)
            }
            // 核心初始化后
            .withOnReadyCallback {
                // Runs the app's deferred initialization, with false as its argument, once the
                // homepage core reports that it is ready.
                AppInitializer.initDeferred(false)
            }
            .withDeveloperRouter {
                // Builds a developer launcher request from the given context and starts its intent
                // from that same context.
                it.startActivity(DeveloperLauncher.createRequest(it).createIntent())
            }
            .withAudioSelectorRouter {
                openAudioPicker(it)
            }
            // 媒体（图片和视频）路由
            .withPublishUploadRouter { activity: Activity, view: View? ->
                val options = ActivityOptions.makeSceneTransitionAnimation(activity, view, "iconView")
                options.toBundle()
                // The upload screen always gets enableFinishGoHome; the circular clip is added
                // only when a source view is passed, so a null view opens the screen without it.
                PublishUploadIntentBuilder.create(activity).enableFinishGoHome().apply {
                    if (view != null) {
                        // Example: a view 100 wide at left 20 and top 300, with a status bar 60
                        // high, gives radius 50 and a clip center of (70, 410).
                        val radius = view.width / 2
                        // The y center adds the status bar height to view.top, while the x center
                        // uses view.left alone.
                        setClipCircle(
                            view.left + radius.toFloat(),
                            view.top + activity.statusBarHeight() + radius.toFloat(),
                            radius
                        )
                    }
                }.let { activity.startActivity(it.build()) }
            }
            .withFeedFragmentInterface {
                // Each call creates a new LynxPageHolder, so the feed page never shares a holder
                // with the profile page.
                LynxPageHolder()
            }
            // 初始化 profile fragment
            .withProfileFragmentInterface {
                // Like the feed lambda, this returns a fresh LynxPageHolder on every call.
                LynxPageHolder()
            }
            // 账号模块，用于判断登录还是未登录状态
            .withAccount(AccountLoginProvider())
            .withWebViewRouter { context, url ->
                context.startActivity(WebViewIntent.builder(context).withUrl(url).build())
            }
            .withPublishingCountLiveData {
                // Supplies the count of uploads in progress, as distinct from the total task count
                // below.
                PublishTaskRegistry.getUploadingCountLiveData()
            }
            .withPublishListCountLiveData {
                // Supplies the total publish task count from the same registry.
                PublishTaskRegistry.getTaskCountLiveData()
            }
            .withCoreInitAfterLiveData {
                // The login state live data is what the homepage receives as its signal for the
                // point after core initialization.
                AppInfo.loginStateLiveData
            }
            .withCheckSchema {
                // Starts the deep-link SDK's asynchronous scheme check and waits for no result.
                DeepLinkApi.checkSchemeAsync()
            }
            // 注册 App 前台回调时间
            .withRegisterAppForegroundCallback {
                // Paired with the unregister callback below; the same listener object must be
                // passed there to detach it.
                AppForegroundMonitor.addForegroundListener(it)
            }
            // 注册 App 后台回调时间
            .withUnregisterAppForegroundCallback {
                // Removes a listener previously added through the register callback.
                AppForegroundMonitor.removeForegroundListener(it)
            }
            .withBannerConfig { context: Context, key: String ->
                SettingsManager.getSettings(context, key) ?: JSONObject()
            }
            .withDeeplinkRouter { context: Context, uri: Uri ->
                // an app link goes to the deep-link SDK, which hands it on as the app's schema
                DeepLinkApi.dealWithAppLink(uri) || AppRouter.route(context, uri)
            }
            .withTryStartLynxDebugMode { intent: Intent ->
                LynxConfig.handleDevtoolIntent(intent)
            }
            .withShowConfirmDialog { activity: Activity,
                                    title: String, content: String?, confirm: Int, cancel: Int,
                                    onPositiveClick: () -> Unit,
                                    onNegativeClick: () -> Unit ->
                ConfirmDialog.builder(activity)
                    .setTitle(title)
                    .setMessage(content)
                    .setConfirmButton(
                        confirm,
                        onClick = {
                            it.dismiss()
                            onPositiveClick.invoke()
                        }
                    )
                    .setCancelButton(
                        cancel,
                        onClick = {
                            it.dismiss()
                            onNegativeClick.invoke()
                        }
                    ).build().show()
            }
            .withPermissionDialog { permission: String, activity: AppCompatActivity, onFinished: (Boolean) -> Unit ->
                PermissionHelper.from(activity, permission, onFinished)
            }
            .withCheckLoginForPublishEdit {
                // Reads the DevConfig flag on each call, so a change to it applies to the next
                // check.
                DevConfig.checkLoginForPublishEdit
            }
            .withCheckAppUpgrade { activity: FragmentActivity, scene: String ->
                UpgradeInit.checkUpdate(activity, scene)
            }
            .build()
        // Runs only after build() has returned.
        reportEntranceEvents()
    }

    /**
     * Each call takes an event name followed by the names of its parameters.
     */
    private fun reportEntranceEvents() {
        ReportManager.reportEventDefer(
            "material_upload_entrance_click",
            "material_type", "current_page"
        )
        ReportManager.reportEventDefer(
            "sys_permission_popup",
            "type", "action"
        )
        ReportManager.reportEventDefer(
            "own_permission_popup",
            "type", "action"
        )
        ReportManager.reportEventDefer(
            "stay_tab",
            "stay_time", "tab_name"
        )
        ReportManager.reportEventDefer(
            "enter_tab",
            "before", "after"
        )
        // The banner event declares seven parameter names.
        ReportManager.reportEventDefer(
            "banner_entrance",
            "is_brand", "action", "banner_id", "project", "activity_url", "rank", "current_page"
        )
    }

    /**
     * Adapts AccountDelegate to the homepage's AccountApi; the login state, user id and listeners
     * all come from AccountDelegate.
     */
    class AccountLoginProvider : AccountApi {
        override fun isLoggedIn(): Boolean {
            return AccountDelegate.isLoggedIn()
        }

        override fun addListener(listener: AccountApi.AccountListener) {
            // The wrapper forwards every account event to listener.onChanged() without looking at
            // the event itself.
            val accountListener = object : b_2 {
                override fun a(event: a_2) {
                    listener.onChanged()
                }
            }
            AccountDelegate.addAccountListener(accountListener)
            // Keeps the wrapper in the listener's tag, since removeListener can only reach the
            // wrapper through it.
            listener.tag = accountListener
        }

        /**
         * If the tag is null or holds something other than a b_2, for example when addListener was
         * never called, nothing is removed.
         */
        override fun removeListener(listener: AccountApi.AccountListener) {
            (listener.tag as? b_2)?.let {
                AccountDelegate.removeAccountListener(it)
            }
        }

        /**
         * Returns a lambda rather than logging in at once; login starts only when that lambda is
         * invoked, and it then reports true on success and false on failure.
         */
        override fun getLoginLauncher(): ((Context, (Boolean) -> Unit) -> Unit) =
            { context, callback ->
                AccountDelegate.login(context,
                    loginSuccess = { callback.invoke(true) }, loginFailed = { callback.invoke(false) })
            }

        override fun getUserId(): String {
            // Converts whatever AccountDelegate returns into its string form.
            return AccountDelegate.getUserId().toString()
        }

        override fun logout() {
            AccountDelegate.releaseLoginListeners()
        }
    }

    fun openAudioPicker(context: Context) {
        // Results go under the "paths" and "titles" keys, and the publish intent it chains to is
        // fixed to type 2 with add and delete enabled.
        AudioSelectorBuilder.from(context).pathsKey("paths").titlesKey("titles")
            .intent(
                PublishIntentBuilder.create(context)
                    .setType(2)
                    .enableAddAndDelete()
                    .build()
            )
            .build().let { context.startActivity(it) }
    }

    /**
     * Opens a multi-select picker of up to 20 items, with the video and GIF duration limits set to
     * Int.MAX_VALUE, and passes the same type on to the publish intent.
     */
    fun openMediaSelector(context: Context, type: Int) {
        // The results are stored under the "paths" key, the same key openAudioPicker uses, so
        // the publish screen receives both pickers' results the same way.
        MediaSelectorBuilder.from(context)
            .pathsKey("paths")
            .intent(
                PublishIntentBuilder.create(context)
                    .setType(type)
                    .enableAddAndDelete()
                    .build()
            )
            .enableUpdateSelectedForResult()
            .maxCount(20)
            .videoDurationLimit(Int.MAX_VALUE)
            .gifDurationLimit(Int.MAX_VALUE)
            .enableMulti()
            .also {
                // Only 0 and 1 add settings here; any other type keeps the builder's defaults.
                when (type) {
                    // Type 0 shows the video-to-GIF tip and shows only the video tab.
                    0 -> {
                        val tips = context.resources.getString(R.string.sticker_video_to_gif_tips)
                        it.tips(tips)
                        it.showedTabs(MediaType.VIDEO)
                    }
                    // Type 1 limits the selectable media types to video and adds no tip.
                    1 -> {
                        it.mediaTypes(MediaType.VIDEO)
                    }
                }
            }.build().let { context.startActivity(it) }
    }
}
