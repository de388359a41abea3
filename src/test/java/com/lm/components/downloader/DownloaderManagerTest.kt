/*
 * Drives DownloaderManager against the local NetworkFixture server. publish POSTs bytes to
 * /upgrade/package, and the test expects a later GET of that path to return them. startDownload
 * fetches into filesDir/resources, and the shared callback appends progress, done and failed
 * entries to results. waitForResult pumps the Robolectric main looper until a non-progress entry
 * shows up or ten seconds pass. The first test checks a full download, the extra header and the id
 * lookup; the second checks a missing path and a download canceled right after it starts.
 */
package com.lm.components.downloader

import com.lm.components.network.NetworkFixture
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.model.DownloadInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloaderManagerTest {

    /**
     * A CopyOnWriteArrayList lets callbacks append from download threads while the test thread
     * scans it in waitForResult.
     */
    private val results = CopyOnWriteArrayList<String>()

    private val callback = object : DownloadCallback {
        // as the app's callers read them: a chunk received (the progress), then the file done
        override fun onDownloadProgress(downloadInfo: DownloadInfo?) { results += "progress:${downloadInfo!!.downloadProcess}" }
        // Records the id so it can be matched against the value startDownload returned.
        override fun onDownloadSucceeded(downloadInfo: DownloadInfo?) { results += "done:${downloadInfo!!.id}" }
        override fun onDownloadFailed(downloadInfo: DownloadInfo?, e: Exception?) { results += "failed" }
    }

    /**
     * Stores the payload on the server; reading responseCode makes HttpURLConnection send the
     * request and wait for it.
     */
    private fun publish(bytes: ByteArray) {
        (URL(NetworkFixture.server.baseUrl() + "/upgrade/package").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            outputStream.use { it.write(bytes) }
            assertEquals(200, responseCode)
        }
    }

    /**
     * Returns on timeout without failing; the assertions that follow then report what is missing.
     */
    private fun waitForResult() {
        val deadline = System.currentTimeMillis() + 10_000
        // Stops at the first entry that isn't progress, that is done or failed.
        while (results.none { !it.startsWith("progress:") } && System.currentTimeMillis() < deadline) {
            // Idling the main looper for 50 ms runs callbacks posted there, and the sleep gives
            // the download threads time to advance.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun downloadsThroughTheNetworkStackAndReportsTheResult() {
        NetworkFixture.start()
        val app = RuntimeEnvironment.getApplication()
        val steps = mutableListOf<Map<String, String>>()
        DownloaderManager.getInstance().init(object : DownloadLogger {
            override fun log(tag: String, message: String) {}
        }, app, object : DownloaderReport {
            override fun reportEvent(eventName: String, extraValueMap: Map<String, String>?) { steps += extraValueMap!! }
        })
        // init reports its step once, before any download starts.
        assertEquals(listOf(mapOf("step" to "sdk_downloader_init")), steps)
        publish("resource bytes".toByteArray())
        val dir = File(app.filesDir, "resources").path
        val url = NetworkFixture.server.baseUrl() + "/upgrade/package"

        val id = DownloaderManager.getInstance().startDownload(url, dir, "res.zip", null, true,
            mapOf("X-Res" to "1"), callback)
        waitForResult()

        // takeLast(2) allows any number of earlier progress entries; the last two must be 100 and
        // then done with the returned id.
        assertEquals(listOf("progress:100", "done:$id"), results.takeLast(2))
        assertEquals("resource bytes", File(dir, "res.zip").readText())
        // The header map given to startDownload must reach the server's last request.
        assertEquals("1", NetworkFixture.server.received.last().header("X-Res"))
        // The underlying Downloader resolves the same url and dir to the id startDownload
        // returned.
        assertEquals(id, Downloader.getInstance(app).getDownloadId(url, dir))
    }

    @Test
    fun aMissingFileFailsAndACanceledOneNeverFinishes() {
        NetworkFixture.start()
        val app = RuntimeEnvironment.getApplication()
        DownloaderManager.getInstance().init(object : DownloadLogger {
            override fun log(tag: String, message: String) {}
        }, app, object : DownloaderReport {
            override fun reportEvent(eventName: String, extraValueMap: Map<String, String>?) {}
        })
        val dir = File(app.filesDir, "resources").path
        DownloaderManager.getInstance().startDownload(NetworkFixture.server.baseUrl() + "/no/such/file", dir,
            "missing.zip", null, true, emptyMap(), callback)
        waitForResult()
        // The expected list holds only failed, so no progress entry may come before it.
        assertEquals(listOf("failed"), results)
        assertFalse(File(dir, "missing.zip").exists())

        // Cleared so the cancel case sees only its own callbacks.
        results.clear()
        // 8 * 1024 * 1024 = 8,388,608 bytes, large so the transfer is still running when the
        // cancel on the next lines arrives.
        publish(ByteArray(8 * 1024 * 1024))
        val url = NetworkFixture.server.baseUrl() + "/upgrade/package"
        DownloaderManager.getInstance().startDownload(url, dir, "big.zip", null, true, emptyMap(), callback)
        DownloaderManager.getInstance().cancelDownload(url, dir, true)
        // There is no final result to wait for, so a fixed sleep and a looper idle give any late
        // callback the chance to show up.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // Passes on an empty list as well; the message prints the entries if a done or failed
        // sneaks in.
        assertTrue(results.toString(), results.all { it.startsWith("progress:") })
        assertFalse(File(dir, "big.zip").exists())
        // Neither the finished file nor its .tmp partial may be left behind.
        assertFalse(File(dir, "big.zip.tmp").exists())
    }
}
