/*
 * Drives the upgrade flow end to end against a local HTTP server: it seeds the server with a
 * package and a version answer, initializes UpgradeController, waits for the check request, shows
 * the dialog through a fake UpgradeView, confirms it, waits for the download and then installs
 * from the notification. Progress is seen only through the event names that the UpgradeLog stub
 * appends to `events`, which waitFor polls while advancing the main looper. The steps must run in
 * this order, because each waits on the event the step before it produces, and `confirm` is only
 * set once tryPopup has shown the dialog.
 */
package com.lemon.upgrade

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lemon.upgrade.dialog.UpgradeView
import com.lemon.upgrade.model.PopupLimits
import com.lemon.upgrade.storage.DownloadUtils
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
// A sandbox without the app's start (a plain Application): the test sets up what the app's start
// sets up once per class loader.
@Config(application = Application::class,
    instrumentedPackages = ["com.bytedance.dreamworks.", "com.bytedance.heycan.codec.", "com.lm.components.push."])
class UpgradeControllerTest {

    /**
     * The log callback writes this list while the polling loop reads it; a copy-on-write list lets
     * the two run on different threads without a ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<String>()

    /**
     * POSTs the body to the local server and fails unless the answer is 200; the test uses it to
     * put the package and the version answer in place before the controller asks for them.
     */
    private fun post(url: String, body: ByteArray) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body) }
        assertEquals(200, connection.responseCode)
    }

    /**
     * Polls for up to 10 seconds. Each turn advances the main looper by 100 ms so posted and
     * delayed messages run, then sleeps 20 ms so background threads can progress. On failure, the
     * assertion message lists every event seen so far.
     */
    private fun waitFor(event: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (event !in events && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue("$event in $events", event in events)
    }

    @Test
    fun checksTheServerShowsTheDialogDownloadsAndInstalls() {
        val app = RuntimeEnvironment.getApplication()
        val server = LocalServer.start()
        val apk = "a package of the new version".toByteArray()
        // Hex md5 of the package bytes, zero-padded to 32 digits because BigInteger drops leading
        // zeros; the version answer carries it so the downloaded file can be checked against it.
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)))
        post(server.baseUrl() + "/upgrade/package", apk)
        post(server.baseUrl() + "/check_version/release", """{"tip_version_code":"2000","tip_version_name":"2.0.0",
            "title":"New version","whats_new":"Faster\\nbetter","real_version_code":"2000","real_version_name":"2.0.0",
            "download_url":"${server.baseUrl()}/upgrade/package","md5":"$md5"}""".toByteArray())
        // Points the version check at the local server; it must be set before initialize, since
        // the test then waits for the check that initialize triggers.
        DownloadUtils.checkVersionUrl = server.baseUrl() + "/check_version/v6/"

        UpgradeController.initialize(UpgradeParam(
            application = app, aid = "1", channel = "local", versionName = "1.0.0", buildVersionName = "1.0.0",
            appName = "app", iUpgradeLog = object : UpgradeParam.UpgradeLog {
                // Only event names are kept, and the other log methods discard their input, so
                // waitFor sees nothing but reported events.
                override fun eventReport(eventName: String, params: Map<String, String>?) { events += eventName }
                override fun logInfo(subTag: String, msg: String, throwable: Throwable?) {}
                override fun logError(subTag: String, msg: String, throwable: Throwable?) {}
                override fun logDebug(subTag: String, msg: String, throwable: Throwable?) {}
                override fun logException(subTag: String, throwable: Throwable) {}
            }, serviceDeviceId = "did-1", notificationTitle = "Downloading", notificationIconUrl = "",
            downloadNeedWifi = false, preDownloadNeedWifi = false, popupLimits = PopupLimits()
        ), null, true)
        // Reaching this event means the version answer was fetched and read.
        waitFor("upgrade_receive_info")
        val check = server.received.last { it.path == "/check_version/v6/" }
        // The check request's query must carry update_version_code 100 and, as device_id, the
        // serviceDeviceId passed above.
        assertEquals("100", check.query["update_version_code"])
        assertEquals("did-1", check.query["device_id"])

        val shown = mutableListOf<String?>()
        // Set by the fake view when the dialog is shown; calling it stands in for the user tapping
        // confirm.
        var confirm: ((String) -> Unit)? = null
        val view = object : UpgradeView {
            override fun show(title: String?, updateVersion: String?, updateContent: String?, allowUserDecline: Boolean,
                              scene: String, forceUpdate: Boolean, availableFile: Boolean,
                              onShowCallback: (String) -> Unit, onConfirmCallback: (String) -> Unit,
                              onCancelCallback: (String, Boolean) -> Unit,
                              onAllowUserDeclineCallback: (String, Boolean) -> Unit,
                              onDismissCallback: ((String) -> Unit)?) {
                // Records the three texts the controller passes and reports the show back with its
                // scene, as a real dialog would.
                shown += listOf(title, updateVersion, updateContent)
                onShowCallback(scene)
                confirm = onConfirmCallback
            }

            override fun dismiss() { shown += "dismissed" }
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertTrue(UpgradeController.tryPopup(activity, view, "settings", true, null))
        // Idles the main looper for 600 ms so the popup work started by tryPopup runs before the
        // texts are checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(listOf("New version", "2.0.0.0", "Faster\nbetter"), shown)

        confirm!!("settings")
        waitFor("upgrade_download_success")
        // Confirming leads to dismiss, so the last entry in shown is the dismiss marker.
        assertEquals("dismissed", shown.last())
        // The package is saved under filesDir/upgrade2 and named after real_version_code, 2000
        // here.
        val file = File(app.filesDir, "upgrade2/2000.apk")
        assertEquals(String(apk), file.readText())

        // a click on the finished download's notification installs the package
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // single() also fails unless exactly one notification was posted.
        notifications.single().contentIntent.send()
        waitFor("upgrade_notification_click")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent points at a content URI over the same upgrade2/2000.apk path, not at
        // a file URI.
        assertEquals("content://com.bytedance.heycan.install.provider/upgrade2/2000.apk", install.data.toString())
    }
}
