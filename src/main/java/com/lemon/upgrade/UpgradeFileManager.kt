/*
 * Tracks the APK that belongs to the current upgrade info and drives its download. setUpgradeInfo
 * stores the VersionInfo that getApkFile, isApkValid and download read. The downloader decides
 * where the file lives and whether it is complete; it is either the one passed in or an
 * AppDownloader. clearCache empties the upgrade directories. The info setter, getApkFile and
 * clearCache are synchronized on the instance.
 */
package com.lemon.upgrade

import android.content.Context
import android.text.TextUtils
import com.lemon.upgrade.download.AppDownloader
import com.lemon.upgrade.download.DownloadCallback
import com.lemon.upgrade.download.UpgradeDownloader
import com.lemon.upgrade.model.DownloadParams
import com.lemon.upgrade.model.VersionInfo
import com.lemon.upgrade.storage.UpgradeFiles
import java.io.File

class UpgradeFileManager(private val context: Context, private val upgradeParam: UpgradeParam,
                         downloader: UpgradeDownloader?) {

    private var apkInfo: VersionInfo? = null
    /**
     * The constructor creates this directory if it is missing, and its path becomes the download
     * directory.
     */
    private val apkCacheDir: File = UpgradeFiles.getUpgradeFile(context)
    private val downloader: UpgradeDownloader

    init {
        if (!apkCacheDir.exists()) {
            apkCacheDir.mkdirs()
        }
        this.downloader = downloader ?: AppDownloader(context)
    }

    /**
     * Returns the target file only when info is set, its URL is non-empty and the downloader's
     * target file exists. Existence alone says nothing about completeness; isApkValid checks that.
     */
    @Synchronized
    fun getApkFile(): File? =
            if (apkInfo != null) {
                if (TextUtils.isEmpty(apkInfo!!.downloadUrl)) {
                    UpgradeLogger.logDebug("UpgradeFileManager", "invoke method hasDownloadApk , but the downloadUrl is null", null)
                    null
                } else {
                    val targetFile: File? = downloader.getTargetFile(apkInfo!!)
                    if (targetFile == null) null else if (targetFile.exists()) {
                        UpgradeLogger.logInfo("UpgradeFileManager", "apk already download", null)
                        targetFile
                    } else null
                }
            } else null

    @Synchronized
    fun setUpgradeInfo(apkInfo: VersionInfo?) {
        this.apkInfo = apkInfo
    }

    fun hasDownloadedApk(): Boolean = null != getApkFile()

    /**
     * Gives false when there is no info; otherwise the downloader decides.
     */
    fun isApkValid(): Boolean {
        val info = apkInfo
        return if (info != null) {
            downloader.isDownloadComplete(info)
        } else false
    }

    @Synchronized
    fun clearCache() {
        // Only the entries inside each upgrade directory are removed; the directories themselves
        // stay.
        val files: List<File> = UpgradeFiles.getUpgradeFiles(context)
        for (file in files) {
            if (file.exists()) {
                val subFiles: Array<File>? = file.listFiles()
                if (subFiles != null) {
                    for (subFile in subFiles) {
                        deleteFile(subFile)
                    }
                }
            }
        }
    }

    private fun deleteFile(file: File?) {
        if (file != null && file.exists()) {
            // File.delete fails on a non-empty directory, so such an entry is only scheduled for
            // removal when the JVM exits.
            if (!file.delete()) {
                file.deleteOnExit()
            }
        }
    }

    fun download(downloadCallback: DownloadCallback?) {
        val info = apkInfo
        // Without info nothing happens, and the callback is never invoked.
        if (info != null) {
            downloader.startDownload(downloadCallback, createDownloadParams(info))
        }
    }

    /**
     * The file is named after the version code, so 1234 gives "1234.apk". The fifth argument is
     * true only for a download that is not a pre-download. Wi-Fi is required when downloadNeedWifi
     * is set, or for a pre-download when preDownloadNeedWifi is set, because && binds before ||.
     */
    private fun createDownloadParams(apkInfo: VersionInfo): DownloadParams {
        return DownloadParams(apkInfo.downloadUrl!!,
                "${apkInfo.realVersionCode}.apk",
                apkInfo.md5,
                apkCacheDir.path,
                !apkInfo.preDownload,
                upgradeParam.notificationTitle,
                upgradeParam.notificationIconUrl,
                upgradeParam.downloadNeedWifi || apkInfo.preDownload && upgradeParam.preDownloadNeedWifi)
    }
}
