/*
 * Checks that UpgradeFileManager, built with preDownloadNeedWifi set, starts no download on mobile
 * data but downloads and verifies the package once the device is on Wi-Fi. The same callback and
 * VersionInfo serve both download calls, so the event list also shows whether the first call
 * reported anything. The polling loop stops at the first event other than start, which is why the
 * final list must be exactly start followed by success.
 */
package com.lemon.upgrade

import android.app.Application
import com.lemon.upgrade.download.AppDownloader
import com.lemon.upgrade.download.DownloadCallback
import com.lemon.upgrade.model.PopupLimits
import com.lemon.upgrade.model.VersionInfo
import host.onWifi
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
// A sandbox of its own with a plain Application: the downloader keeps the first context it is given.
@Config(application = Application::class,
    instrumentedPackages = ["com.bytedance.dreamworks.", "com.bytedance.heycan.codec.", "com.lemon.upgrade."])
class UpgradeFileManagerTest {

    @Test
    fun theAppsRuleDownloadsTheUpdateOnWifiOnly() {
        val app = RuntimeEnvironment.getApplication()
        val server = LocalServer.start()
        val apk = "a package of the new version".toByteArray()
        (URL(server.baseUrl() + "/upgrade/package").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(apk) }
            assertEquals(200, responseCode)
        }
        // the app's parameters leave downloadNeedWifi at its default; its downloader is the app's own
        val downloader = AppDownloader(app)
        val files = UpgradeFileManager(app, UpgradeParam(application = app, aid = "1", channel = "local", versionName = "1.0.0",
            buildVersionName = "1.0.0", appName = "app", serviceDeviceId = "did-1", notificationTitle = "Downloading",
            notificationIconUrl = "", preDownloadNeedWifi = true, popupLimits = PopupLimits()), downloader)
        // realVersionCode, URL and md5 together describe the package posted above; the md5 is
        // zero-padded to 32 hex digits so the post-download check compares equal strings.
        val info = VersionInfo().apply {
            realVersionCode = 3000
            downloadUrl = server.baseUrl() + "/upgrade/package"
            md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)))
        }
        // Gives the manager the version info that both download calls below work from.
        files.setUpgradeInfo(info)
        val events = CopyOnWriteArrayList<String>()
        val callback = object : DownloadCallback {
            override fun onStart() { events += "start" }
            override fun onProgress(progress: Int) {}
            override fun onFailed(exception: Exception?) { events += "failed" }
            override fun onNetworkUnavailable() { events += "offline" }
            override fun onSuccess() { events += "success" }
            override fun onCancel() {}
            override fun onPause() {}
            override fun onDownloadConfirm() {}
        }

        // on mobile data (the phone's default network) no download starts
        files.download(callback)
        // No target file for this info means nothing was fetched; because the callback recorded
        // nothing either, the final list check also proves this call reported no start or offline
        // event.
        assertNull(downloader.getTargetFile(info))

        // on Wi-Fi the package is downloaded and its md5 checked
        onWifi(app)
        files.download(callback)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for any event other than start, idling the main looper 100 ms per
        // turn so callbacks posted to it are delivered.
        while (events.none { it != "start" } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // Exactly one start and one success: the mobile-data attempt added no entry, and no failed
        // or offline report came.
        assertEquals(listOf("start", "success"), events)
        assertTrue(files.hasDownloadedApk())
        assertEquals(String(apk), files.getApkFile()!!.readText())
    }
}
