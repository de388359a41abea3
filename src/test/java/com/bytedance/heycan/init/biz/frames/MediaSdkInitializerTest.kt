package com.bytedance.heycan.init.biz.frames

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import com.bytedance.dreamworks.MediaFixtures
import com.bytedance.dreamworks.SceneEditor
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaSdkInitializerTest {

    @Test
    fun theEngineExportsThroughTheHostsEncodersOnceInitialised() {
        val app = RuntimeEnvironment.getApplication()
        // as the app's start calls it
        MediaSdkInitializer.initialize(app)
        assertSame(app, Dreamworks.application)

        val dir = File(app.cacheDir, "sdk-init").apply { mkdirs() }
        val image = File(dir, "in.png")
        image.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64 * 64 * 4, 64 * 64 * 4) { input, output -> output.put(input) })
        val timeline = Timeline().apply {
            end = 500
            tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = image.path }) })
        }
        val scene = SceneEditor.create(timeline, Size(64, 64), false) as SceneEditor

        // the GIF goes through the host's GifEncoder
        val gif = File(dir, "scene.gif")
        var gifDone: Boolean? = null
        scene.exporter.exportToGif(gif.path, 3, null, 10) { gifDone = it }
        MediaFixtures.waitMain { gifDone != null }
        assertEquals(true, gifDone)
        assertEquals("GIF89a", String(gif.readBytes().copyOf(6)))
        assertEquals(64, BitmapFactory.decodeFile(gif.path).width)

        // the MP4 through the host's VideoEncoder
        val mp4 = File(dir, "scene.mp4")
        var videoDone: Boolean? = null
        scene.exporter.exportToVideo(mp4.path, 10) { videoDone = it }
        MediaFixtures.waitMain { videoDone != null }
        assertEquals(true, videoDone)
        assertTrue(mp4.length() > 0)
        scene.release()
    }
}
