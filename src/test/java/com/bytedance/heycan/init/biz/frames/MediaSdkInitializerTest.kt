/*
 * Robolectric tests that the media SDK init wires the Dreamworks engine to the host app. After
 * MediaSdkInitializer.initialize, exporting a one-image timeline to GIF goes through the host's
 * encoder, and the editor reads the GIF back as timed frames. gifDuration on a still image returns
 * zero. The text-style panel fetches its effects from a developer server set after start. Each
 * test calls initialize itself and waits for async results with MediaFixtures.waitMain, polling a
 * nullable value that the callback sets.
 */
package com.bytedance.heycan.init.biz.frames

import android.graphics.Bitmap
import android.util.Size
import com.bytedance.dreamworks.MediaFixtures
import com.bytedance.dreamworks.SceneEditor
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.heycan.codec.decoder.gif.GifDecoderInner
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.developer.config.DeveloperEnvironment
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.effect.EffectDownloadManager
import localserver.LocalServer
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MediaSdkInitializerTest {

    @Test
    fun theEngineExportsThroughTheHostsEncodersOnceInitialised() {
        val app = RuntimeEnvironment.getApplication()
        // as the app's start calls it
        MediaSdkInitializer.initialize(app)
        // The engine keeps the exact Application instance it was handed.
        assertSame(app, Dreamworks.application)

        val dir = File(app.cacheDir, "sdk-init").apply { mkdirs() }
        val image = File(dir, "in.png")
        // A blank 64x32 PNG is the only clip's source; its size matches the scene size passed to
        // SceneEditor.create below.
        image.outputStream().use { Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val timeline = Timeline().apply {
            ratio = 2f
            end = 500
            tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = image.path }) })
        }
        val scene = SceneEditor.create(timeline, Size(64, 32), false) as SceneEditor

        // the engine hands the host's GifEncoder the export's frame rate and the frames' longest side
        val gif = File(dir, "scene.gif")
        var gifDone: Boolean? = null
        scene.exporter.exportToGif(gif.path, 3, null, 5) { gifDone = it }
        MediaFixtures.waitMain { gifDone != null }
        // The export callback reports true on success; waitMain ends as soon as it reports
        // anything, so a failure shows here as false.
        assertEquals(true, gifDone)
        val frames = GifDecoderInner().run { decode(gif.path); frames!! }
        // Three frames with a 200 ms delay each, and each frame keeps the scene's 64x32 size.
        assertEquals(listOf(200, 200, 200), frames.map { it.delay })
        assertEquals(64, frames[0].image.width)
        assertEquals(32, frames[0].image.height)

        // the editor's trimming strip gets the GIF's frames with their start times
        var strip: List<com.bytedance.heycan.editor.effect.GifFrame>? = null
        EditorConfig.loadGifFrames(gif.path) { strip = it }
        MediaFixtures.waitMain { strip != null }
        // Start times are the running sum of the delays: 0, then 0 + 200, then 200 + 200.
        assertEquals(listOf(0L, 200L, 400L), strip!!.map { it.startTime })
        assertEquals(64, strip!![0].width)
        // Releases the scene's engine resources once both reads of the GIF are checked.
        scene.release()
    }

    @Test
    fun aGifLengthAskedOfAStillPictureIsZero() {
        val app = RuntimeEnvironment.getApplication()
        MediaSdkInitializer.initialize(app)
        val still = File(app.cacheDir, "still.png")
        still.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // asked off the main thread, as the publish asks it; Glide answers on the main thread
        var duration: Long? = null
        // A daemon thread, so a call that never returns cannot keep the test JVM alive after the
        // wait gives up.
        thread(isDaemon = true) { duration = Dreamworks.gifDuration(still.path) }
        MediaFixtures.waitMain { duration != null }
        // A PNG has no animation, so its length is zero rather than an error.
        assertEquals(0L, duration)
    }

    @Test
    fun theEditorsTextStylesAreTheOnesTheDeveloperServerHolds() {
        val app = RuntimeEnvironment.getApplication()
        // The server is shared by the whole process, so styles added by other tests may also be
        // present.
        val server = LocalServer.start()
        (URL(server.baseUrl() + "/artist/v1/effect/add_resource?category_id=10321").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            // Registers a text style with id "serif" and title "Serif" under category 10321, the
            // same category fetched below.
            outputStream.use { it.write("{\"common_attr\":{\"id\":\"serif\",\"title\":\"Serif\",\"effect_type\":1}}".toByteArray()) }
            assertEquals(200, responseCode)
        }
        // The developer environment is initialised with fixed empty ids and user "0" before the
        // SDK init reads it.
        DeveloperEnvironment.init(app, object : DeveloperEnvironment.EnvProvider {
            override val deviceIdLiveData = MutableLiveData("")
            override val installIdLiveData = MutableLiveData("")
            override val userId = "0"
            override val gitCommitHead = ""
        })
        MediaSdkInitializer.initialize(app)
        // set after the app's start, as a developer (or the start command) sets it
        DevConfig.customServer = server.baseUrl()

        // as the text panel asks for its styles
        EffectDownloadManager.initialize(app)
        var styles: List<String>? = null
        // Fetches category 10321 with a count of 50. Both callbacks set styles, so the wait also
        // ends on failure, and the message is kept in the list for the assertion to show.
        EffectDownloadManager.fetchEffects(10321, 50, object : EffectDownloadManager.FetchCallback {
            override fun onSuccess(list: List<EditorItem>) { styles = list.map { it.title } }
            override fun onFailure(msg: String?) { styles = listOf("failed: $msg") }
            override fun onStart() {}
        })
        MediaFixtures.waitMain { styles != null }
        // (the server is the process's one, which other tests may have given styles too)
        assertEquals(true, styles!!.contains("Serif"))
    }
}
