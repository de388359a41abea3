package com.bytedance.heycan.init.sdk.upgrade

import androidx.fragment.app.FragmentManager
import com.lemon.upgrade.UpgradeController
import com.lemon.upgrade.dialog.UpgradeView
import java.lang.ref.WeakReference

/**
 * 弹窗
 */
class UpgradeHandler constructor(fragmentManager: FragmentManager) : UpgradeView {

    /**
     * A weak reference, so a handler the library keeps does not pin the fragment manager; if it
     * has been collected, show silently does nothing.
     */
    private val fragmentManagerRef = WeakReference<FragmentManager>(fragmentManager)
    private var dialog: UpgradeInfoDialog? = null
    var onDialogClosed: (() -> Unit)? = null

    override fun show(
        title: String?,
        updateVersion: String?,
        updateContent: String?,
        allowUserDecline: Boolean,
        scene: String,
        forceUpdate: Boolean,
        availableFile: Boolean,
        onUpgradeTip: (String) -> Unit,
        onConfirmToUpgrade: (String) -> Unit,
        onCancel: (String, Boolean) -> Unit,
        onDisableShow: (String, Boolean) -> Unit,
        onForceQuit: ((String) -> Unit)?
    ) {
        // A visible dialog makes the new request a no-op; one that is still attached but hidden is
        // dismissed before being replaced.
        if (dialog != null) {
            if (dialog?.isVisible == true) {
                return
            } else if (dialog?.fragmentManager != null) {
                dialog?.dismissAllowingStateLoss()
            }
        }
        dialog = UpgradeInfoDialog.newInstance(
            title ?: "",
            updateVersion ?: "",
            updateContent ?: "",
            allowUserDecline,
            forceUpdate,
            availableFile,
            onForceQuit.hasCallback()
        ).apply {
            // Cancelling always reports to the library and closes the dialog; the force-quit
            // callback runs only for forced updates.
            onCancelListener = {
                onCancel(scene, forceUpdate)
                dismissAllowingStateLoss()
                this@UpgradeHandler.dialog = null
                if (forceUpdate) {
                    onForceQuit?.invoke(scene)
                }
            }
            // For a forced update the dialog stays open as a waiting page; otherwise it closes
            // before the confirm callback runs.
            onSureListener = {
                // 强制升级需要展示等待页
                if (forceUpdate) {
                    showDownloadingState()
                } else {
                    dismissAllowingStateLoss()
                    this@UpgradeHandler.dialog = null
                }
                onConfirmToUpgrade(scene)
            }
            onInstallListener = {
                // 非强制升级安装需要关闭弹窗
                if (!forceUpdate) {
                    dismissAllowingStateLoss()
                    this@UpgradeHandler.dialog = null
                }
                onConfirmToUpgrade(scene)
            }
            onCheckedListener = {
                onDisableShow(scene, it)
            }
            // Every dismissal, by a button or by the system, ends here, so onDialogClosed fires
            // once per closed dialog.
            onDismissListener = {
                onDialogClosed?.invoke()
                this@UpgradeHandler.dialog = null
            }
            // A forced update cannot be closed with back or an outside tap.
            if (forceUpdate) {
                isCancelable = false
            }
        }

        // onUpgradeTip is reported only when show did not throw and the manager was still alive
        // and not destroyed.
        try {
            val manager = fragmentManagerRef.get() ?: return
            if (manager.isDestroyed) return
            dialog?.show(manager, "upgradeDialog")
            dialog?.setDismissOnOutsideTouch(false)
            onUpgradeTip(scene)
        } catch (e: Throwable) {
            UpgradeController.logger.logError("DefaultUpgradeHandler", "show dialog  error", e)
            UpgradeController.logger.logException("show dialog  error", e)
        }
    }

    /**
     * This does not close the dialog; it switches the install button from downloading to a
     * clickable install.
     */
    override fun dismiss() {
        dialog?.showInstallReady()
    }

    /**
     * Passing this flag lets the dialog offer an exit button for forced updates only when a
     * force-quit callback exists.
     */
    private fun ((String) -> Unit)?.hasCallback() = this != null
}
