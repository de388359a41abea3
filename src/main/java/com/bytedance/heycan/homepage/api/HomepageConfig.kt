/*
 * Holds the homepage module's host-supplied dependencies as fields of one object, mostly lateinit
 * function values and interfaces. createBuilder stores the Application and returns a builder whose
 * with-methods write straight into this object. Each setting therefore takes effect the moment it
 * is called, and build() adds nothing. Reading any lateinit field before its setter has run throws
 * UninitializedPropertyAccessException. HomepagePreferences reads application when it is first
 * touched, so createBuilder must run before any preference is accessed.
 */
package com.bytedance.heycan.homepage.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.bytedance.heycan.util.preference.preferenceDelegate
import org.json.JSONObject

object HomepageConfig {

    /**
     * Set only by createBuilder, and HomepagePreferences needs it before its first use.
     */
    lateinit var application: Application

    /**
     * Stays false unless withDebugEnabled(true) is called.
     */
    var debugEnabled = false

    /**
     * Each call overwrites application. The returned builder holds no state of its own, so several
     * builders all write to the same fields.
     */
    fun createBuilder(application: Application): HomepageConfigBuilder {
        this.application = application
        return HomepageConfigBuilder()
    }

    /** 网络 */
    lateinit var network: HttpClient

    /** 日志 */
    lateinit var logger: Logger2

    /**
     * Has no default: calling it before withNotifyUnreadCountUpdate has run throws, as with every
     * lateinit field here.
     */
    lateinit var notifyUnreadCountUpdate: (key: String, value: JSONObject) -> Unit

    /** 跳转 */
    lateinit var deeplinkRouter: (context: Context, uri: Uri) -> Boolean
    /**
     * Unlike deeplinkRouter, which returns a Boolean, this router gives its caller no result.
     */
    lateinit var webViewRouter: (context: Context, url: String) -> Unit
    lateinit var developerRouter: (context: Context) -> Unit

    /** 播放器跳转 */
    lateinit var mediaRouter: (context: Context, position: Int) -> Unit

    lateinit var checkSchema: () -> Unit
    /**
     * The only nullable function field here. It starts as null and stays null unless
     * withOnReadyCallback runs, so callers must null-check it instead of relying on lateinit.
     */
    var onReadyCallback: (() -> Unit)? = null

    /**
     * Set separately from unregisterAppForegroundCallback. Each needs its own with-call, and
     * setting one leaves the other uninitialized.
     */
    lateinit var registerAppForegroundCallback: (callback: (Boolean) -> Unit) -> Unit
    lateinit var unregisterAppForegroundCallback: (callback: (Boolean) -> Unit) -> Unit
    /**
     * Holds a factory, not a LiveData: each call asks the host again for the LiveData it returns.
     */
    lateinit var coreInitAfterLiveData: () -> LiveData<Boolean>

    /** Banner配置 */
    lateinit var getBannerConfig: (Context, String) -> JSONObject

    /** 账号 */
    lateinit var account: AccountApi

    /**
     * The supplier itself may return null, so callers must handle a missing fragment API as well
     * as an unset field.
     */
    lateinit var profileFragmentInterface: () -> HomeFragmentApi?

    lateinit var feedFragmentInterface: () -> HomeFragmentApi?

    lateinit var showConfirmDialog: (Activity, String, String, Int, Int, () -> Unit, () -> Unit) -> Unit

    lateinit var showPermissionDialog: (permissions: String, activity: AppCompatActivity, block: (isAllGranted: Boolean) -> Unit) -> Unit

    // 是否登录或者弹出登录
    var checkLoginForPublishEdit: () -> Boolean = { true }

    // 发布输出内容
    lateinit var publishUploadRouter: (activity: Activity, childView: View) -> Unit

    /**
     * Like getPublishingCountLiveData, this is a supplier the host must provide, and it has no
     * default.
     */
    lateinit var getPublishListCountLiveData: () -> LiveData<Int>

    // 发布列表改变 Tip liveData
    lateinit var getPublishingCountLiveData: () -> LiveData<Int>

    lateinit var lynxInitLiveData: () -> LiveData<Boolean>

    lateinit var audioSelectorRouter: (context: Context) -> Unit

    lateinit var tryStartLynxDebugMode: (intent: Intent) -> Unit

    lateinit var checkAppUpgrade: (activity: FragmentActivity, updateType: String) -> Unit

    /**
     * Every with-method assigns exactly one HomepageConfig field and returns this for chaining.
     * Calling the same method twice keeps the last value, and skipping a method leaves its
     * lateinit field unset.
     */
    class HomepageConfigBuilder {
        fun withDebugEnabled(debugEnabled: Boolean): HomepageConfigBuilder {
            HomepageConfig.debugEnabled = debugEnabled
            return this
        }

        fun withLogger(logger: Logger2): HomepageConfigBuilder {
            HomepageConfig.logger = logger
            return this
        }

        fun withNetwork(network: HttpClient): HomepageConfigBuilder {
            HomepageConfig.network = network
            return this
        }

        fun withNotifyUnreadCountUpdate(
            notifyUnreadCountUpdate: (key: String, value: JSONObject) -> Unit
        ): HomepageConfigBuilder {
            HomepageConfig.notifyUnreadCountUpdate = notifyUnreadCountUpdate
            return this
        }

        fun withMediaRouter(mediaRouter: (context: Context, position: Int) -> Unit): HomepageConfigBuilder {
            HomepageConfig.mediaRouter = mediaRouter
            return this
        }

        /**
         * Stores executor as onReadyCallback, which is the only shown way to make that field
         * non-null.
         */
        fun withOnReadyCallback(executor: () -> Unit): HomepageConfigBuilder {
            HomepageConfig.onReadyCallback = executor
            return this
        }

        fun withDeveloperRouter(developerRouter: (context: Context) -> Unit): HomepageConfigBuilder {
            HomepageConfig.developerRouter = developerRouter
            return this
        }

        fun withAudioSelectorRouter(audioSelectorRouter: (context: Context) -> Unit): HomepageConfigBuilder {
            HomepageConfig.audioSelectorRouter = audioSelectorRouter
            return this
        }

        fun withPublishUploadRouter(publishUploadRouter: (activity: Activity, childView: View) -> Unit): HomepageConfigBuilder {
            HomepageConfig.publishUploadRouter = publishUploadRouter
            return this
        }

        fun withWebViewRouter(webViewRouter: (context: Context, url: String) -> Unit): HomepageConfigBuilder {
            HomepageConfig.webViewRouter = webViewRouter
            return this
        }

        fun withPublishingCountLiveData(getPublishingCountLiveData: () -> LiveData<Int>): HomepageConfigBuilder {
            HomepageConfig.getPublishingCountLiveData = getPublishingCountLiveData
            return this
        }

        fun withDeeplinkRouter(deeplinkRouter: (context: Context, uri: Uri) -> Boolean): HomepageConfigBuilder {
            HomepageConfig.deeplinkRouter = deeplinkRouter
            return this
        }

        fun withTryStartLynxDebugMode(tryStartLynxDebugMode: (intent: Intent) -> Unit): HomepageConfigBuilder {
            HomepageConfig.tryStartLynxDebugMode = tryStartLynxDebugMode
            return this
        }

        fun withRegisterAppForegroundCallback(registerAppForegroundCallback: (callback: (Boolean) -> Unit) -> Unit): HomepageConfigBuilder {
            HomepageConfig.registerAppForegroundCallback = registerAppForegroundCallback
            return this
        }

        fun withUnregisterAppForegroundCallback(unregisterAppForegroundCallback: (callback: (Boolean) -> Unit) -> Unit): HomepageConfigBuilder {
            HomepageConfig.unregisterAppForegroundCallback = unregisterAppForegroundCallback
            return this
        }

        fun withPublishListCountLiveData(getPublishListCountLiveData: () -> LiveData<Int>): HomepageConfigBuilder {
            HomepageConfig.getPublishListCountLiveData = getPublishListCountLiveData
            return this
        }

        fun withCoreInitAfterLiveData(coreInitAfterLiveData: () -> LiveData<Boolean>): HomepageConfigBuilder {
            HomepageConfig.coreInitAfterLiveData = coreInitAfterLiveData
            return this
        }

        fun withCheckSchema(checkSchema: () -> Unit): HomepageConfigBuilder {
            HomepageConfig.checkSchema = checkSchema
            return this
        }

        fun withBannerConfig(getBannerConfig: (Context, String) -> JSONObject): HomepageConfigBuilder {
            HomepageConfig.getBannerConfig = getBannerConfig
            return this
        }

        fun withAccount(account: AccountApi): HomepageConfigBuilder {
            HomepageConfig.account = account
            return this
        }

        fun withProfileFragmentInterface(profileFragmentInterface: () -> HomeFragmentApi?): HomepageConfigBuilder {
            HomepageConfig.profileFragmentInterface = profileFragmentInterface
            return this
        }

        fun withFeedFragmentInterface(feedFragmentInterface: () -> HomeFragmentApi?): HomepageConfigBuilder {
            HomepageConfig.feedFragmentInterface = feedFragmentInterface
            return this
        }

        fun withShowConfirmDialog(showConfirmDialog: (Activity, String, String, Int, Int, () -> Unit, () -> Unit) -> Unit): HomepageConfigBuilder {
            HomepageConfig.showConfirmDialog = showConfirmDialog
            return this
        }

        /**
         * Named differently from its field: it fills showPermissionDialog, whose block receives
         * whether all permissions were granted.
         */
        fun withPermissionDialog(block: (permissions: String, activity: AppCompatActivity, (isAllGranted: Boolean) -> Unit) -> Unit): HomepageConfigBuilder {
            HomepageConfig.showPermissionDialog = block
            return this
        }

        /**
         * Replaces the default lambda, which always returns true.
         */
        fun withCheckLoginForPublishEdit(checkLoginForPublishEdit: () -> Boolean): HomepageConfigBuilder {
            HomepageConfig.checkLoginForPublishEdit = checkLoginForPublishEdit
            return this
        }

        fun withLynxInitLiveData(lynxInitLiveData: () -> LiveData<Boolean>): HomepageConfigBuilder {
            HomepageConfig.lynxInitLiveData = lynxInitLiveData
            return this
        }

        fun withCheckAppUpgrade(checkAppUpgrade: (activity: FragmentActivity, updateType: String) -> Unit): HomepageConfigBuilder {
            HomepageConfig.checkAppUpgrade = checkAppUpgrade
            return this
        }

        // TODO 检查该 Builder 的状态是否正常
        fun build() {}
    }

    /**
     * A nested object that is initialized on first access. Its delegates read
     * HomepageConfig.application at that moment, so touching it before createBuilder throws.
     */
    object HomepagePreferences {
        /**
         * Private, so only hasUserAgreed exposes the stored Boolean, whose default is false under
         * the "home" name and "hasUserAgreed" key.
         */
        private val hasUserAgreedDelegate =
            preferenceDelegate(application, "home", "hasUserAgreed", false)
        var hasUserAgreed by hasUserAgreedDelegate

        /**
         * The Int counterpart, with default 0 under the same "home" name and the key
         * "unreadCountCache".
         */
        private val unreadCountCacheDelegate =
            preferenceDelegate(application, "home", "unreadCountCache", 0)
        var unreadCountCache by unreadCountCacheDelegate
    }
}
