/*
 * Process-wide coordinator for in-app upgrades. init wires an UpgradeInfoManager, an
 * UpgradeFileManager and an UpgradeDialogManager from UpgradeParam, then sets initialized in a
 * block posted to the main looper, where the optional auto check runs. checkUpgrade fetches
 * version info on an IO coroutine, stores it in task and logger, and may start a pre-download.
 * tryPopup runs ordered gates before showing a dialog, downloading or installing, and the dialog
 * callbacks feed user choices back into holder and dialogManager. checkUpgrade, tryPopup,
 * startDownload and installApp all refuse to act until initialized is true.
 */
package com.lemon.upgrade

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.lemon.upgrade.dialog.UpgradeDialogManager
import com.lemon.upgrade.dialog.UpgradeView
import com.lemon.upgrade.download.DownloadCallback
import com.lemon.upgrade.download.UpgradeDownloader
import com.lemon.upgrade.download.UpgradeInfoFetcher
import com.lemon.upgrade.model.DialogParams
import com.lemon.upgrade.model.VersionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UpgradeManager : UpgradePopupApi {
    // 升级弹窗处理
    private var dialogManager: UpgradeDialogManager? = null

    // 应用APP上下文
    private var application: Application? = null

    private var store: UpgradeInfoFetcher? = null

    // 升级信息管理
    private var holder: UpgradeInfoManager? = null

    // 下载文件处理单元，支持下载进度回调
    private var task: UpgradeFileManager? = null

    // 升级参数
    private lateinit var upgradeParam: UpgradeParam

    /**
     * Volatile because it is written on the main thread and read by startDownload when
     * checkUpgrade calls it from an IO coroutine.
     */
    @Volatile
    private var initialized = false

    // 主线程回调
    private var mainHandler: Handler? = null

    fun reportDialogShow(scene: String) {
        UpgradeLogger.eventReport("upgrade_dialog_show", mapOf("scene" to scene))

    }

    /**
     * Installs when a downloaded APK is present, otherwise downloads; with task null the check is
     * not true, so the download branch runs and startDownload decides.
     */
    fun onConfirmUpgrade(scene: String) {
        if (task?.hasDownloadedApk() == true) {
            UpgradeLogger.eventReport("upgrade_dialog_install", mapOf("scene" to scene))
            installApp()
        } else {
            UpgradeLogger.eventReport("upgrade_dialog_download", mapOf("scene" to scene))
            startDownload()
        }
    }

    /**
     * Marking the dismissal lets tryPopup later refuse automatic, non-forced popups; isForce only
     * chooses which event is reported.
     */
    fun onDialogDismiss(scene: String, isForce: Boolean) {
        holder?.markDialogDismissed()
        if (isForce) {
            UpgradeLogger.eventReport("upgrade_dialog_force_quit", mapOf("scene" to scene))

        } else {
            UpgradeLogger.eventReport("upgrade_dialog_cancel", mapOf("scene" to scene))
        }
    }

    /**
     * The decline event is reported only for true, but value is always handed to setDisabled for
     * the current realVersionName when holder, info and name all exist.
     */
    fun onUserDecline(scene: String, value: Boolean) {
        if (value) {
            UpgradeLogger.eventReport("upgrade_dialog_user_decline", mapOf("scene" to scene))
        }
        holder?.let {
            it.getUpgradeInfo()?.realVersionName?.let { realVersionName ->
                dialogManager?.setDisabled(realVersionName, value)
            }
        }
    }

    fun init(
        upgradeParam: UpgradeParam,
        downloader: UpgradeDownloader?,
        needAutoCheck: Boolean,
    ) {
        if (initialized) return
        mainHandler = Handler(Looper.getMainLooper())
        this.application = upgradeParam.application
        this.upgradeParam = upgradeParam
        // The lambda reads store at call time, so holder sees the field's current value rather
        // than the value held during init.
        this.holder = UpgradeInfoManager(upgradeParam, { this@UpgradeManager.store })
        this.task = UpgradeFileManager(upgradeParam.application, upgradeParam, downloader)
        // Info that the new holder already returns is pushed to task and logger before any network
        // check.
        this.holder?.getUpgradeInfo()?.let {
            saveUpgradeInfo(it)
        }
        dialogManager = UpgradeDialogManager(application!!.applicationContext)
        UpgradeLogger.setLogger(upgradeParam.iUpgradeLog)
        UpgradeLogger.eventReport("upgrade_init")
        // initialized flips only when this posted block runs, so calls made earlier in the same
        // main-thread pass are rejected by checkInitialized; the auto check runs inside the block
        // so that it passes that gate.
        mainHandler?.post {
            initialized = true
            if (needAutoCheck) {

                checkUpgrade()
            }
        }
    }

    private fun checkUpgrade(
        needForceCheck: Boolean = false,
        onDismissCallback: (() -> Unit)? = null,
    ) {
        if (!checkInitialized("upgrade_check_info")) return
        // holder decides whether a request is allowed, with needForceCheck passed through; a null
        // result from requestUpgradeInfo ends the coroutine without invoking onDismissCallback.
        if (holder?.canRequestUpgradeInfo(needForceCheck) == true) {
            GlobalScope.launch(Dispatchers.IO) {
                UpgradeLogger.eventReport("upgrade_check_info")
                val upgradeInfo = holder?.requestUpgradeInfo()
                if (upgradeInfo != null) {
                    UpgradeLogger.eventReport("upgrade_receive_info")
                    saveUpgradeInfo(upgradeInfo)
                    // Pre-download starts only when task reports false, not when task is null;
                    // when holder says there is no newer version, the cached file is cleared.
                    if (upgradeInfo.preDownload && task?.hasDownloadedApk() == false) {
                        startDownload()
                    }
                    if (holder?.hasNewVersion() == false) {
                        task?.clearCache()
                    }
                    // Runs on the IO dispatcher thread, not the main thread.
                    onDismissCallback?.invoke()
                }
            }
        }
    }

    /**
     * Keeps task and UpgradeLogger on the same VersionInfo; init and checkUpgrade both go through
     * here.
     */
    fun saveUpgradeInfo(upgradeInfo: VersionInfo) {
        task?.setUpgradeInfo(upgradeInfo)
        UpgradeLogger.setUpgradeInfo(upgradeInfo)
    }

    /**
     * 用于弹出升级提示弹窗
     * @param activity 弹窗所绑定的Activity
     * @param handler 构造升级弹窗的Handler，适配业务升级弹窗的定制化需求
     * @param scene 业务埋点所需要的scene
     * @param fromUser 是否是用户触发行为
     */
    override fun tryPopup(
        activity: FragmentActivity,
        handler: UpgradeView,
        scene: String,
        fromUser: Boolean,
        callback: ((String) -> Unit)?,
    ): Boolean {
        // Gates run in order: initialized, holder wants a dialog, pre-download finished, an
        // automatic call with a valid APK redirected to download, info present, and an automatic
        // non-forced call not previously dismissed. Any failure returns false.
        if (!checkInitialized("upgrade_dialog_show")) return false
        if (holder?.needShowUpgradeDialog() != true) {
            UpgradeLogger.eventReport(
                "upgrade_dialog_cancel",
                mapOf("reason" to "version_not_match", "scene" to scene)
            )
            return false
        }

        val upgradeInfo = holder?.getUpgradeInfo()
        //预下载模式下安装包未下载完成时不弹窗
        if (upgradeInfo != null && upgradeInfo.preDownload && task?.hasDownloadedApk() != true) {
            UpgradeLogger.eventReport(
                "upgrade_dialog_cancel",
                mapOf("reason" to "predownload", "scene" to scene)
            )
            return false
        }
        //非用户触发时改为直接下载
        if (!fromUser && task?.isApkValid() == true) {
            startDownload()
            UpgradeLogger.eventReport("upgrade_dialog_redirect_download", mapOf("scene" to scene))
            return false
        }

        if (upgradeInfo == null) {
            UpgradeLogger.eventReport(
                "upgrade_dialog_cancel",
                mapOf("reason" to "upgradeInfo is null", "scene" to scene)
            )
            return false
        }
        // A dialog the user cancelled is not offered again this session, unless asked for or forced.
        if (!fromUser && !upgradeInfo.forceUpdate && holder?.isDialogDismissed() == true) {
            UpgradeLogger.eventReport(
                "upgrade_dialog_cancel",
                mapOf("reason" to "dismissed", "scene" to scene)
            )
            return false
        }

        // buildDialogParams requires realVersionName to be non-null.
        val dialogParams = buildDialogParams(upgradeInfo, scene, fromUser)
        val shouldShow = dialogManager?.shouldShow(dialogParams) ?: false
        if (shouldShow) {
            //非预下载模式且已下载时直接安装
            if (!upgradeInfo.preDownload && task?.hasDownloadedApk() == true) {
                reportRedirectInstall(upgradeInfo, scene)
            } else {
                dialogManager?.show(activity, handler, dialogParams, callback)
            }
            // A prompt shown for a user action also suppresses the red dot, using the interface
            // default of true.
            if (fromUser) {
                suppressRedDot()
            }
        }
        return shouldShow
    }

    /**
     * Records the version as a popup with dialogManager although no dialog appears; nothing is
     * recorded or installed when realVersionName is null.
     */
    private fun reportRedirectInstall(upgradeInfo: VersionInfo, scene: String) {
        UpgradeLogger.eventReport("upgrade_dialog_redirect_install", mapOf("scene" to scene))
        upgradeInfo.realVersionName?.let {
            dialogManager?.recordPopup(it)
            installApp()
        }
    }

    /**
     * Requires initialization, a version that holder still wants shown, and no downloaded APK;
     * each call hands task a fresh DownloadListener.
     */
    fun startDownload() {
        if (!checkInitialized("upgrade_download_start")) return
        if (holder?.needShowUpgradeDialog() != true) {
            UpgradeLogger.eventReport(
                "upgrade_download_cancel",
                mapOf("reason" to "version_not_match")
            )
            return
        }
        if (task?.hasDownloadedApk() == true) {
            UpgradeLogger.eventReport(
                "upgrade_download_cancel",
                mapOf("reason" to "already downloaded")
            )
            return
        }

        task?.download(DownloadListener())
    }

    /**
     * Nested listener that only reports events, except onSuccess, which dismisses the current
     * dialog handler, and onDownloadConfirm, which installs.
     */
    class DownloadListener : DownloadCallback {

        override fun onStart() {
            UpgradeLogger.eventReport("upgrade_download_start")
        }

        override fun onProgress(progress: Int) {
            UpgradeLogger.logDebug("progress", "progress = $progress")
        }

        override fun onNetworkUnavailable() {
            UpgradeLogger.eventReport("upgrade_download_network_error")
        }

        override fun onFailed(e: Exception?) {
            UpgradeLogger.eventReport(
                "upgrade_download_error",
                mapOf("reason" to (e?.message ?: "unknown_err"))
            )
        }

        override fun onSuccess() {
            UpgradeLogger.eventReport("upgrade_download_success")
            dialogManager?.getHandler()?.dismiss()
        }


        override fun onCancel() {
            UpgradeLogger.eventReport("upgrade_download_cancel")
        }

        override fun onPause() {
            UpgradeLogger.eventReport("upgrade_download_pause")
        }

        override fun onDownloadConfirm() {
            UpgradeLogger.eventReport("upgrade_notification_click")
            installApp()
        }
    }

    /**
     * Falls back to a fixed Chinese title and release notes when these are absent;
     * realVersionName!! throws if the version name is null.
     */
    private fun buildDialogParams(
        upgradeInfo: VersionInfo,
        scene: String,
        fromUser: Boolean,
    ): DialogParams {
        return DialogParams(
            title = upgradeInfo.title ?: "新版本",
            updateVersion = upgradeInfo.formatVersionName(),
            updateContent = upgradeInfo.whatsNew ?: "修复了一些问题",
            versionName = upgradeInfo.realVersionName!!,
            forceUpdate = upgradeInfo.forceUpdate,
            availableFile = task?.hasDownloadedApk() ?: false,
            scene = scene,
            fromUser = fromUser,
            allowUserDecline = upgradeParam.allowUserDecline,
            popupLimits = upgradeParam.popupLimits
        )
    }

    fun installApp() {
        if (!checkInitialized("upgrade_install")) return
        if (holder?.needShowUpgradeDialog() != true) {
            UpgradeLogger.eventReport(
                "upgrade_install_cancel",
                mapOf("reason" to "version_not_match")
            )
        }
        // Any Throwable from locating or installing the APK is reported and logged rather than
        // rethrown to the caller.
        try {
            application?.let {
                task?.getApkFile()?.let { apkFile -> ApkInstaller.install(it, apkFile) }
            }
            UpgradeLogger.eventReport("upgrade_install")
        } catch (error: Throwable) {
            UpgradeLogger.eventReport(
                "upgrade_install_cancel",
                mapOf("reason" to (error.message ?: "unknown install error"))
            )
            UpgradeLogger.logDebug("InnerUpgradeManager", "installApp error", error)
            UpgradeLogger.logException("installApp error", error)
        }
    }

    /**
     * Returns null without suppressing when holder, its upgrade info or realVersionName is
     * missing.
     */
    override fun suppressRedDot(suppress: Boolean): Unit? {
        return holder?.getUpgradeInfo()?.run {
            realVersionName?.let {
                holder?.suppressRedDot(it, suppress)
            }
        }
    }

    /**
     * Returns the UpgradeLogger object itself as the UpgradeLog tracker.
     */
    fun getReportTracker(): UpgradeParam.UpgradeLog? {
        return UpgradeLogger
    }

    /**
     * True only after the posted init block has run and holder reports that a dialog is needed.
     */
    fun isReady(): Boolean {
        if (initialized && holder?.needShowUpgradeDialog() == true) {
            return true
        }
        return false
    }

    /**
     * action is reported as the when field of upgrade_not_init.
     */
    private fun checkInitialized(action: String): Boolean {
        if (!initialized) {
            UpgradeLogger.eventReport(
                "upgrade_not_init",
                mapOf("when" to action)
            )
            return false
        }
        return true
    }
}
