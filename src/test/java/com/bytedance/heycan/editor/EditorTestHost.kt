package com.bytedance.heycan.editor

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import com.bytedance.dreamworks.api.Dreamworks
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
 * (its network hooks send real requests), the editor's binder mapper (the app's root mapper is not
 * in the build yet), media files made here, and a wait for the main looper.
 */
object EditorTestHost {
    val dialogs = ArrayList<String>()
    val toasts = ArrayList<String>()

    fun setUp(artistHost: String = "http://127.0.0.1:9"): Application {
        val app = RuntimeEnvironment.getApplication()
        dialogs.clear()
        toasts.clear()
        EditorConfig.artistHost = artistHost
        Dreamworks.init(app).build()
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
            .withShowConfirmDialog { _, title, _, _, _, onOk, _ ->
                dialogs.add(title)
                onOk()
            }
            .withDoGetSync { url, _, headers -> send(url, null, headers) }
            .withDoPostSync { url, params, _, headers -> send(url, params, headers) }
            .reportEvents()
        mappers().set(null, arrayListOf<DataBinderMapper>(EditorDataBinderMapper()))
        return app
    }

    fun tearDown() {
        mappers().set(null, null)
    }

    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    private fun send(url: String, params: JSONObject?, headers: Map<String, String>): DownloadResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        headers.filterKeys { it != "Content-Encoding" }.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        if (params != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(params.toString().toByteArray()) }
        }
        return DownloadResponse(connection.responseCode, connection.inputStream, connection.contentLengthLong)
    }

    /** A picture of the given size, as a PNG file. */
    fun image(app: Application, name: String, width: Int, height: Int): File =
        File(app.cacheDir, name).apply {
            FileOutputStream(this).use {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }

    fun waitMain(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
