/*
 * Runs the app's start-up in two stages. init stores the Application and initializes modules in a
 * fixed order in every process. On the main process it also pre-initializes the core module and,
 * if the user has already agreed to the privacy policy, runs the deferred stage. initDeferred runs
 * at most once per process, guarded by initialized, and sets up lifecycle reporting, deep links,
 * the core module, Timon and the developer hook. The developer hook waits, through a permanent
 * observer, until a non-empty device id is available.
 */
package com.bytedance.heycan.init

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.DownloaderDelegate
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.developer.config.DeveloperEnvironment
import com.bytedance.heycan.developer.config.DeveloperInitHook
import com.bytedance.heycan.developer.config.DeveloperSetupHook
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.init.biz.bootstrap.BizInitializer
import com.bytedance.heycan.init.biz.frames.MediaSdkInitializer
import com.bytedance.heycan.init.biz.homepage.HomeInitializer
import com.bytedance.heycan.init.biz.lynx.LynxInitializer
import com.bytedance.heycan.init.biz.mediaselector.MediaSelectorInitializer
import com.bytedance.heycan.init.biz.publish.PublishInitializer
import com.bytedance.heycan.init.biz.report.ReportInitializer
import com.bytedance.heycan.init.biz.setup.BizInitializer as BizSetupInitializer
import com.bytedance.heycan.init.biz.uploader.UploaderInitializer
import com.bytedance.heycan.init.biz.vcselector.VcSelectorInitializer
import com.bytedance.heycan.init.sdk.core.ActivityLifecycleReporter
import com.bytedance.heycan.init.sdk.core.CoreInitializer
import com.bytedance.heycan.init.sdk.deeplink.DeepLinkInit
import com.bytedance.heycan.init.sdk.web.WebInitializer
import com.bytedance.heycan.init.timon.TimonInitializer
import com.bytedance.heycan.util.device.DeviceUtils
import com.bytedance.heycan.util.report.ReportManager
import com.lm.components.core.CoreManager
import com.lm.components.report.ReportManager as ReportClient

object AppInitializer {

    /**
     * Set only by init; initDeferred and the device-id observer read it, so initDeferred must not
     * be called before init.
     */
    private lateinit var application: Application

    // 是否已经初始化
    private var initialized = false

    /**
     * Must run before initDeferred. On a non-main process only the shared module setup happens,
     * and the deferred stage is never started from here.
     */
    fun init(application: Application) {
        ReportManager.putParam("before", "cold_start")
        this.application = application
        val start = System.currentTimeMillis()
        AppInfo.setApplication(application)
        AppForegroundMonitor.register(application)

        // Each getter reads AppInfo or AccountDelegate on every access, so the environment sees
        // current values rather than a snapshot taken here.
        DeveloperEnvironment.init(application, object : DeveloperEnvironment.EnvProvider {
            override val deviceIdLiveData: MutableLiveData<String>
                get() = AppInfo.deviceIdLiveData

            override val installIdLiveData: MutableLiveData<String>
                get() = AppInfo.installIdLiveData

            override val userId: String
                get() = AccountDelegate.getUserId().toString()

            override val gitCommitHead: String
                get() = "bb09a5d"
        })

        // 下载器
        DownloaderDelegate.init(application, false)

        HomeInitializer.initHomepage(application)
        MediaSelectorInitializer.initMediaSelector(application)
        PublishInitializer.init(application)
        LynxInitializer.init(application)
        BizInitializer.initialize(application)
        UploaderInitializer.init(application)
        ReportInitializer.init(application)

        WebInitializer.initialize(application)
        AppRouter.registerRouters()

        WebInitializer.initialize(application)

        MediaSdkInitializer.initialize(application)
        VcSelectorInitializer.init(application)

        DeveloperSetupHook.initialize(application)
        BizSetupInitializer.init()

        // 预初始化 core 模块 (once a process: a second Application in the same process finds it done)
        if (DeviceUtils.isMainProcess(application) && !CoreManager.preInitDone) {
            CoreInitializer.preInitModule(application)
        }

        if (DeviceUtils.isMainProcess(application)) {
            initDeferredIfAgreed()
        }
    }

    /**
     * 已经同意隐私政策时，执行延时初始化
     */
    private fun initDeferredIfAgreed() {
        // When the user has not agreed, nothing happens here, and the deferred stage waits for a
        // later direct call to initDeferred.
        val hasUserAgreed = HomepageConfig.HomepagePreferences.hasUserAgreed
        if (hasUserAgreed) {
            initDeferred(true)
        }
    }

    /**
     * 延时初始化（用户同意隐私政策之后）
     */
    fun initDeferred(hasUserAgreedPrivacyPolicy: Boolean) {
        // A second call returns at once even with a different argument, so DeepLinkInit sees only
        // the first call's consent value.
        if (initialized) {
            return
        }
        initialized = true

        AppForegroundMonitor.onForegroundCallback = {
            ReportClient.reset()
        }

        application.registerActivityLifecycleCallbacks(ActivityLifecycleReporter())
        DeepLinkInit.init(application, hasUserAgreedPrivacyPolicy)
        CoreInitializer.initCoreModule(application)
        // Timon always receives true here, whatever hasUserAgreedPrivacyPolicy is; DeepLinkInit is
        // the only step here that is given the argument.
        TimonInitializer.init(application, true)
        EditorConfig.resetTextEditor()

        observeDeveloperEnv()
    }

    /**
     * deviceIdLiveData 有值后初始化 developer，没有值时先等待
     */
    private fun observeDeveloperEnv() {
        // With a non-empty id the hook runs at once; otherwise an observer that is not tied to any
        // lifecycle waits for one.
        val value = AppInfo.deviceIdLiveData.value
        // An empty device id counts as not ready, the same as null.
        if (value == null || value.isEmpty()) {
            AppInfo.deviceIdLiveData.observeForever(object : Observer<String> {
                override fun onChanged(value: String?) {
                    handleValue(value)
                }

                private fun handleValue(value: String?) {
                    // A null emission is ignored, and the observer stays attached.
                    if (value == null) {
                        return
                    }
                    // Rechecks the current LiveData value, so an empty device id keeps the observer
                    // attached and waiting.
                    val latestValue = AppInfo.deviceIdLiveData.value
                    if (latestValue == null || latestValue.isEmpty()) {
                        return
                    }
                    // The observer is removed before the hook runs, so the hook runs once even if
                    // the device id changes again.
                    AppInfo.deviceIdLiveData.removeObserver(this)
                    DeveloperInitHook.initialize(application)
                }
            })
        } else {
            DeveloperInitHook.initialize(application)
        }
    }
}
