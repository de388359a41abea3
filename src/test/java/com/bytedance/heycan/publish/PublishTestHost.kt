/*
 * Shared setup for the publish tests. setUp clears every shared list and starts a fresh local
 * server. It then resets the cached task managers and installs the publish binder mapper through
 * reflection, and tearDown clears the mapper again. waitUntil pumps the main looper so work posted
 * from background threads runs. held and release() let a test keep chosen uploads pending until it
 * chooses to finish them.
 */
package com.bytedance.heycan.publish

import android.app.Activity
import android.app.Application
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import com.bytedance.heycan.publish.api.Account
import com.bytedance.heycan.publish.api.Logger2
import com.bytedance.heycan.publish.api.Network
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.api.UploadResult
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload2.UploadController
import com.bytedance.heycan.publish.upload2.UploadListener
import com.bytedance.heycan.util.thread.MainThreadUtils
import localserver.LocalServer
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * What the publish tests share: PublishConfig set up the way the app's initializer sets it (the
 * network posting to the local server stand-in, an uploader that hands back a key per file, a
 * signed-in account), the publish area's binder mapper, and a wait that runs the main looper.
 */
object PublishTestHost {
    /**
     * Started again in every setUp; tests read baseUrl from it to post their own data.
     */
    lateinit var server: LocalServer
    val toasts = ArrayList<String>()
    val profileEvents = ArrayList<Pair<String, JSONObject>>()
    val uploaded = ArrayList<String>()
    /**
     * Returned by the account's getUserId; a var, so a test can switch users.
     */
    var userId = 42L

    fun setUp(): Application {
        val app = RuntimeEnvironment.getApplication()
        server = LocalServer.start()
        toasts.clear()
        profileEvents.clear()
        uploaded.clear()
        // held and inFlight are cleared too, so uploads left pending by an earlier test are
        // dropped, not run.
        held.clear()
        inFlight.clear()
        PublishConfig.createBuilder(app)
            .withLogger(object : Logger2 {
                override fun log(tag: String, message: String) {}
                override fun logWarning(tag: String, message: String) {}
                override fun logError(tag: String, message: String, throwable: Throwable?) {}
            })
            .withNetwork(LocalNetwork(server.baseUrl()))
            .withUploader(KeyUploader())
            .withAccount(object : Account {
                // runAfterLogin runs its block at once, and login always reports success.
                override fun runAfterLogin(run: () -> Unit) = run()
                override fun getUserId() = userId
                override fun login(activity: android.content.Context, callback: (Boolean) -> Unit) = callback(true)
            })
            .withHomePageRouter { }
            .withToast { _, text -> toasts.add(text) }
            .withGetConfig { _, _ -> JSONObject() }
            .withNotifyProfileUpdateMaterial { name, json -> profileEvents.add(name to json) }
            .withShowConfirmDialog { _, _, _, _, _, onPositive, _ -> onPositive() }
            .enable()
        // each test has its own application, so managers and their databases start afresh
        PublishTaskManager::class.java.getDeclaredField("instances").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
        // Replaces DataBindingUtil's static mappers field with a list holding only the publish
        // mapper.
        mappers().set(null, arrayListOf<DataBinderMapper>(PublishDataBinderMapper()))
        return app
    }

    fun tearDown() {
        // Nulling the field removes the publish mapper installed by setUp.
        mappers().set(null, null)
    }

    /**
     * Looks up the private static field and makes it accessible; both setUp and tearDown use it.
     */
    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    /**
     * Creates filesDir/pictures if needed and writes 64 bytes, 0 to 63, under the given name.
     */
    fun imageFile(app: Application, name: String): File =
        File(File(app.filesDir, "pictures").apply { mkdirs() }, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }

    /** Runs the main looper until the condition holds (background posts go on meanwhile). */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // The condition is checked first, so one that already holds returns without running the
        // looper.
        while (!condition()) {
            // The timeout is wall-clock, 10 s by default; check throws IllegalStateException when
            // it runs out.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round runs 10 ms of main looper time, then sleeps 5 ms of real time so
            // background threads can post.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /** The app's network for publish, as the host's request client sends it, to the local server. */
    private class LocalNetwork(private val baseUrl: String) : Network {
        /**
         * Posts the JSON body to baseUrl plus url with the given headers added as request
         * properties.
         */
        override fun request(url: String, body: JSONObject, useToken: Boolean, headers: Map<String, String>): UploadResult {
            val connection = URL(baseUrl + url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // A 200 answer yields the response text paired with 1; any other status gives
            // UploadResult.empty.
            return if (connection.responseCode == 200) {
                UploadResult(connection.inputStream.bufferedReader().readText(), 1)
            } else {
                UploadResult.empty
            }
        }
    }

    /** Names of files whose uploads stay in flight until release(). */
    val held = HashSet<String>()
    private val inFlight = ArrayList<() -> Unit>()

    fun release() {
        held.clear()
        // held is cleared first, and the pending finishers run from a copy of inFlight, which is
        // cleared afterwards.
        inFlight.toList().forEach { it() }
        inFlight.clear()
    }

    /** An uploader that takes the file and answers the keys the upload SDK answers. */
    private class KeyUploader : UploadController {
        override fun startUpload(filePath: String, listener: UploadListener) {
            val file = File(filePath)
            // Reports failure if the file has vanished; otherwise records the path, reports 100
            // and then success with keys from the name, e.g. cat.png gives tos-cat.png for
            // image_uri, uri and cover_uri and v-cat.png for video_id.
            val finish = {
                if (!file.exists()) {
                    listener.onStateChanged(UploadListener.UploadState.STATE_FAILED, null)
                } else {
                    uploaded.add(filePath)
                    listener.onProgress(100)
                    val key = "tos-" + file.name
                    listener.onStateChanged(UploadListener.UploadState.STATE_SUCCESS, JSONObject()
                        .put("image_uri", key).put("uri", key).put("video_id", "v-" + file.name).put("cover_uri", key))
                }
            }
            // A held file reports uploading and waits in inFlight until release(); any other file
            // finishes on the main thread after a post from a new thread, so its result arrives
            // through the looper that waitUntil runs.
            if (file.name in held) {
                listener.onStateChanged(UploadListener.UploadState.STATE_UPLOADING, null)
                inFlight.add(finish)
            } else {
                Thread { MainThreadUtils.postOnMainThread(finish) }.start()
            }
        }

        /**
         * Cancel and pause do nothing here.
         */
        override fun cancelUpload(filePath: String) {}

        override fun pauseUpload(filePath: String) {}
    }
}
