/*
 * Acts as the public entry point of the upgrade module. Every call is forwarded unchanged to
 * UpgradeManager, which does the initialisation, popup and red-dot work.
 */
package com.lemon.upgrade

import androidx.fragment.app.FragmentActivity
import com.lemon.upgrade.dialog.UpgradeView
import com.lemon.upgrade.download.UpgradeDownloader

object UpgradeController : UpgradePopupApi {

    /**
     * This throws if UpgradeManager has no report tracker, so read it only once one exists.
     */
    val logger: UpgradeParam.UpgradeLog
        get() = delegate.getReportTracker()!!

    private val delegate = UpgradeManager

    fun initialize(upgradeParam: UpgradeParam, downloader: UpgradeDownloader?, preDownload: Boolean) {
        delegate.init(upgradeParam, downloader, preDownload)
    }

    override fun tryPopup(
        activity: FragmentActivity,
        handler: UpgradeView,
        scene: String,
        force: Boolean,
        callback: ((String) -> Unit)?
    ): Boolean {
        return delegate.tryPopup(activity, handler, scene, force, callback)
    }

    override fun suppressRedDot(reportEvent: Boolean) = delegate.suppressRedDot(reportEvent)
}
