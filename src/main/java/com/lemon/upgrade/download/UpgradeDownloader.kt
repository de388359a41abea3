package com.lemon.upgrade.download

import com.lemon.upgrade.model.DownloadParams
import com.lemon.upgrade.model.VersionInfo
import java.io.File

/**
 * False from startDownload means the task did not start; callback may be null, in which case
 * events go nowhere.
 */
interface UpgradeDownloader {
    /**
     * Start download
     */
    fun startDownload(callback: DownloadCallback?, downloadParams: DownloadParams): Boolean

    /**
     * @return target [File] of the download task, or null if there is no task
     */
    fun getTargetFile(upgradeInfo: VersionInfo): File?

    fun isDownloadComplete(upgradeInfo: VersionInfo): Boolean

}
