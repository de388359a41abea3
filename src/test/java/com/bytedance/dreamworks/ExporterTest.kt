/*
 * Exports one scene as a PNG, a GIF and an MP4 and checks each output. A 64×32 PNG becomes the
 * only clip of a one-track timeline ending at 500, shown in a 64×128 scene with a 64×64 export
 * rect in its middle. MediaSdkInitializer registers the encoders and a Robolectric codec stands in
 * for H.264, copying input to output. Each export reports back through a callback, and
 * MediaFixtures.waitMain runs the main thread until that callback has set its result, so the
 * exports run one after another.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.util.Size
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.heycan.init.biz.frames.MediaSdkInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExporterTest {

    @Test
    fun writesPngGifAndMp4OfTheScene() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "export")
        val image = File(dir.apply { mkdirs() }, "in.png")
        // The input image is written as a real PNG file because the clip reads it from its path.
        image.outputStream().use { Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the host's encoders, as the app's start registers them: the project's GIF and H.264 MP4 encoders
        MediaSdkInitializer.initialize(RuntimeEnvironment.getApplication())
        // Buffers of 64 * 64 * 4 = 16384 bytes, enough for one 64×64 ARGB frame; the codec copies
        // each input buffer to output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64 * 64 * 4, 64 * 64 * 4) { input, output -> output.put(input) })
        val timeline = Timeline().apply {
            end = 500
            tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = image.path }) })
        }
        val scene = SceneEditor.create(timeline, Size(64, 128), false) as SceneEditor
        // The rect from (0, 32) to (64, 96) is the 64×64 middle square of the 64×128 scene.
        scene.setExportRect(RectF(0f, 32f, 64f, 96f))

        var png: Bitmap? = null
        // Asked for 32, the square rect comes out 32×32, so the bitmap is 32 wide and the saved
        // file 32 high.
        scene.exporter.exportImage(File(dir, "out/cover.png").path, 32) { png = it }
        MediaFixtures.waitMain { png != null }
        assertEquals(32, png!!.width)
        assertEquals(32, BitmapFactory.decodeFile(File(dir, "out/cover.png").path).height)

        val gif = File(dir, "out/scene.gif")
        var gifDone: Boolean? = null
        val gifProgress = ArrayList<Int>()
        scene.exporter.exportToGif(gif.path, 4, 10, 10, { gifProgress.add(it) }) { gifDone = it }
        MediaFixtures.waitMain { gifDone != null }
        assertEquals(true, gifDone)
        // Progress comes in four equal steps of 25, ending at 100.
        assertEquals(listOf(25, 50, 75, 100), gifProgress)
        // The file starts with the GIF89a header.
        assertEquals("GIF89a", String(gif.readBytes().copyOf(6)))

        val mp4 = File(dir, "out/scene.mp4")
        var videoDone: Boolean? = null
        scene.exporter.exportToVideo(mp4.path, 10) { videoDone = it }
        MediaFixtures.waitMain { videoDone != null }
        assertEquals(true, videoDone)
        assertTrue(mp4.length() > 0)
        // Releases the scene after all three exports have reported done.
        scene.release()
    }
}
