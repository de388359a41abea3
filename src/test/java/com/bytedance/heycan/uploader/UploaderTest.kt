/*
 * Runs the image and media uploaders against a LocalServer started for each test, with
 * UploaderSdk's network posting JSON to that server. Each upload is started, then the test blocks
 * on a CountDownLatch while idling the main looper, since callbacks are delivered there. A
 * successful upload is verified by fetching the object by its returned key and comparing the
 * bytes. The media test also counts the token requests the server recorded, to show that the
 * scene's token is cached.
 */
package com.bytedance.heycan.uploader

import android.os.Looper
import com.bytedance.heycan.uploader.api.UploadLogger
import com.bytedance.heycan.uploader.api.UploaderSdk
import com.bytedance.heycan.uploader.core.ImageUploader
import com.bytedance.heycan.uploader.core.MediaUploader
import com.bytedance.heycan.uploader.type.FileType
import localserver.LocalServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UploaderTest {
    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        server = LocalServer.start()
        // as the host's init does, with its network posting JSON to the backend (here the local one)
        UploaderSdk.init(RuntimeEnvironment.getApplication())
            .logger(object : UploadLogger {
                override fun info(tag: String, message: String) {}
                override fun warn(tag: String, message: String) {}
            })
            .network { path, body, headers ->
                val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                if (connection.responseCode == 200) connection.inputStream.readBytes().decodeToString() else null
            }
            .build()
    }

    @Test
    fun imageUploadReturnsTheKeyOfTheStoredFile() {
        val file = newFile("jpg", 200_000)
        val done = CountDownLatch(1)
        var key: String? = null
        var lastProgress = 0
        // Success and failure both count the latch down, so a failure cannot hang the test; the
        // asserts that follow tell which one happened.
        ImageUploader.withFilePath(file.path)
            .onSuccess { key = it; done.countDown() }
            .onProgress { lastProgress = it }
            .onFailed { done.countDown() }
            .createUploader()
            .start()
        awaitWithMainLooper(done)

        assertArrayEquals(file.readBytes(), stored(key!!))
        // The last progress report is 100, so progress ends at full.
        assertEquals(100, lastProgress)
    }

    @Test
    fun mediaUploadReturnsKeyAndVideoIdAndReusesTheToken() {
        var key: String? = null
        var videoId: String? = null
        val first = newFile("mp4", 50_000)
        upload(first) { k, v -> key = k; videoId = v }
        assertArrayEquals(first.readBytes(), stored(key!!))
        assertTrue(videoId!!.isNotEmpty())

        // the token of scene 1 is cached until it expires: the next upload asks for none
        val tokenRequests = server.received.count { it.path == TOKEN_PATH && it.bodyText().contains("\"scene\":1") }
        val second = newFile("mp4", 10)
        upload(second) { k, _ -> key = k }
        assertArrayEquals(second.readBytes(), stored(key!!))
        assertEquals(tokenRequests, server.received.count { it.path == TOKEN_PATH && it.bodyText().contains("\"scene\":1") })
    }

    @Test
    fun aFileThatCannotBeReadIsReportedAsFailed() {
        val done = CountDownLatch(1)
        var failure: String? = null
        // The path points into the directory of a fresh temp file, but nothing is written there,
        // so the file does not exist.
        ImageUploader.withFilePath(File(newFile("png", 1).parentFile, "missing.png").path)
            .onSuccess { done.countDown() }
            .onFailed { failure = it; done.countDown() }
            .createUploader()
            .start()
        awaitWithMainLooper(done)
        // The failure message for a file that cannot be read starts with the prefix "2:".
        assertTrue(failure!!.startsWith("2:"))
    }

    private fun upload(file: File, onSuccess: (String, String) -> Unit) {
        val done = CountDownLatch(1)
        MediaUploader.create(file.path)
            .setMediaType(FileType.TYPE_VIDEO)
            .setOnSuccess { tosKey, videoId, _ -> onSuccess(tosKey, videoId); done.countDown() }
            .setOnFailed { done.countDown() }
            .build()
            .start()
        awaitWithMainLooper(done)
    }

    /**
     * Reads the stored bytes back from the server's object endpoint; any status other than 200
     * fails the test.
     */
    private fun stored(key: String): ByteArray {
        val connection = URL(server.baseUrl() + "/bduploader/object?key=" + key).openConnection() as HttpURLConnection
        assertEquals(200, connection.responseCode)
        return connection.inputStream.readBytes()
    }

    private fun newFile(extension: String, size: Int): File =
        File.createTempFile("upload", ".$extension").apply { writeBytes(Random.nextBytes(size)); deleteOnExit() }

    /**
     * Waits up to 20 seconds for the latch, checking every 10 ms and idling the main looper
     * between checks so callbacks posted there can count it down. A last idle runs whatever was
     * posted just before the count-down.
     */
    private fun awaitWithMainLooper(latch: CountDownLatch) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "no answer from the uploader" }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        private const val TOKEN_PATH = "/artist/v2/tools/get_upload_token"
    }
}
