/*
 * setUp must run before each editor screen is built: it clears the dialog and toast records, fills
 * EditorConfig's hooks and installs the binder mapper through reflection, and tearDown removes the
 * mapper again. The hooks feed dialogs and toasts, so tests read from these two lists what the
 * screen asked or said. The file helpers make inputs whose sizes the tests check against. waitMain
 * pumps the main looper while background work finishes.
 */
package com.bytedance.heycan.editor

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.util.Size
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.api.IVideoDecodePlayer
import com.bytedance.heycan.editor.trimming.thumbnail.FrameExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.effect.DeviceInfo
import com.bytedance.heycan.editor.effect.DownloadResponse
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.GifFrame
import com.bytedance.heycan.editor.effect.PerfTracker
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * What the editor's tests share: the editor configured as the app's initializer configures it
 * (its network hooks send real requests), the editor's binder mapper, media files made here, and a
 * wait for the main looper.
 */
object EditorTestHost {
    /**
     * Titles of the confirm dialogs shown since the last setUp, in order.
     */
    val dialogs = ArrayList<String>()
    /**
     * Texts of the toasts shown since the last setUp.
     */
    val toasts = ArrayList<String>()

    fun setUp(artistHost: String = "http://127.0.0.1:9"): Application {
        val app = RuntimeEnvironment.getApplication()
        // These are cleared on every call, so a test that calls setUp again reads only what
        // followed its last call.
        dialogs.clear()
        toasts.clear()
        EditorConfig.artistHost = artistHost
        // the host's video decoder: reports the size and decodes nothing
        Dreamworks.init(app).withVideoDecodePlayer { _, _ ->
            object : IVideoDecodePlayer {
                // onSuccess runs before prepare returns, so the caller sees success synchronously;
                // the 64 x 32 size matches what video() reports.
                override fun prepare(path: String, textureId: Int, onSuccess: () -> Unit): Size = Size(64, 32).also { onSuccess() }
                override fun setOnExtractCallback(callback: ((SurfaceTexture) -> Unit)?) {}
                override fun decodeFrame(relativeTimeInMills: Int, relative: Boolean) {}
                override fun active() {}
                override fun suspend() {}
                override fun release() {}
                override fun setMute(mute: Boolean) {}
            }
        }.build()
        EditorConfig.begin(app)
            .withDevice(object : DeviceInfo {
                override fun appId() = "1128"
                override fun appName() = "app"
                override fun channel() = "test"
                override fun deviceId() = "device-1"
                override fun region() = "cn"
                override fun isTestMode() = false
            })
            .withToast { _, text -> toasts.add(text) }
            .withFpsTracker(object : PerfTracker {
                override fun start(scene: String) {}
                override fun stop() {}
            })
            .withLoadGifFrames { _, callback ->
                callback((0 until 5).map { GifFrame(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 8, 8, it * 100L, 100L) })
            }
            // the user picks "leave" in the dialog, whichever button carries it
            .withShowConfirmDialog { _, title, _, okText, _, onOk, onCancel ->
                dialogs.add(title)
                // The choice is made at once, inside the show call, so the screen acts on it
                // before the hook returns.
                if (okText == R.string.editor_confirm_exit) onOk() else onCancel()
            }
            // the host's thumbnail source: one solid frame for each index asked for
            .withVideoFrameExtractor { _, size ->
                object : FrameExtractor {
                    override fun setCompletionListener(listener: () -> Unit) {}
                    override fun extractFrames(range: IntRange, step: Int, onFrame: (Pair<Int, Bitmap?>) -> Unit, onComplete: () -> Unit) {
                        // A step below 1 becomes 1, since IntRange.step rejects it. The indices
                        // are positions in the stepped range, not frame numbers: 0..10 with step 5
                        // gives frames 0, 1 and 2, each a bitmap of the requested size.
                        range.step(maxOf(step, 1)).forEachIndexed { i, _ -> onFrame(i to Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)) }
                        // Completion comes after the last frame, within the same call.
                        onComplete()
                    }
                    override fun cancel() {}
                }
            }
            .withDoGetSync { url, _, headers -> send(url, null, headers) }
            .withDoPostSync { url, params, _, headers -> send(url, params, headers) }
            .reportEvents()
        // mappers is a static field, hence the null receiver; the list holds only the editor's
        // mapper.
        mappers().set(null, arrayListOf<DataBinderMapper>(EditorDataBinderMapper()))
        return app
    }

    fun tearDown() {
        // Nulls the field so that the next test starts without this mapper.
        mappers().set(null, null)
    }

    /**
     * Reflection makes the private field writable, and each call looks the field up again.
     */
    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    private fun send(url: String, params: JSONObject?, headers: Map<String, String>): DownloadResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Every header except Content-Encoding is forwarded.
        headers.filterKeys { it != "Content-Encoding" }.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        // With params the request is a JSON POST; without them it stays the connection's default
        // GET.
        if (params != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(params.toString().toByteArray()) }
        }
        // HttpURLConnection's inputStream throws for a status of 400 or more, so such replies end
        // in an exception rather than a response; the stream is passed on while still open.
        return DownloadResponse(connection.responseCode, connection.inputStream, connection.contentLengthLong)
    }

    /** A picture of the given size, as a PNG file. */
    fun image(app: Application, name: String, width: Int, height: Int): File =
        File(app.cacheDir, name).apply {
            // The image is written at full quality and filled with a single colour.
            FileOutputStream(this).use {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }

    /** A video file the phone reports as 64x32 and 3 s long. */
    fun video(app: Application, name: String): File =
        File(app.cacheDir, name).apply {
            // The bytes only make the file exist; the sizes come from the shadow metadata keyed by
            // the path.
            writeBytes(ByteArray(16))
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32")
            // The duration is in milliseconds, so 3000 is the 3 s the tests expect.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        }

    /**
     * Checks done before each round, then idles the main looper and sleeps 10 ms so background
     * threads can post, for at most 3000 rounds, about 30 s of sleep. It never fails by itself:
     * after the last round it idles once more and returns, leaving the caller's assertions to
     * report a condition that never held.
     */
    fun waitMain(done: () -> Boolean) {
        repeat(3000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
