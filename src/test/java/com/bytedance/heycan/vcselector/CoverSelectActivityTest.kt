/*
 * Drives CoverSelectActivity from launch to result under Robolectric. Video metadata comes from
 * the shadow retriever. Dreamworks gets a decoder that only reports a size. CoverSelectConfig gets
 * a frame extractor that records each requested range and emits blank bitmaps. Both must be set up
 * before the activity is built. The test then attaches the surface by hand, waits for thumbnails,
 * clicks select, and checks the result: a decodable cover file under filesDir/upload_temp plus the
 * chosen position.
 */
package com.bytedance.heycan.vcselector

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.graphics.SurfaceTexture
import android.os.Looper
import android.util.Size
import android.view.View
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.api.IVideoDecodePlayer
import com.bytedance.heycan.R
import com.bytedance.heycan.vcselector.config.CoverSelectConfig
import com.bytedance.heycan.vcselector.config.CoverSelectIntentBuilder
import com.bytedance.heycan.vcselector.widget.VideoCoverSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CoverSelectActivityTest {

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, about 5 s
     * in all. On timeout it returns without failing, so the assertion that follows reports the
     * problem.
     */
    private fun waitMain(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun selectWritesTheCoverImageAndReturnsItWithItsPosition() {
        val app = RuntimeEnvironment.getApplication()
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32")
        // Metadata gives 64x32 and a duration of 3000 ms. The single range expected at the
        // assertion below, 0..3000, matches that duration.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        // the host's video decoder: reports the size and decodes nothing
        Dreamworks.init(app).withVideoDecodePlayer { _, _ ->
            object : IVideoDecodePlayer {
                // onSuccess is called synchronously, before the size is returned to the caller.
                override fun prepare(path: String, textureId: Int, onSuccess: () -> Unit): Size = Size(64, 32).also { onSuccess() }
                override fun setOnExtractCallback(callback: ((SurfaceTexture) -> Unit)?) {}
                override fun decodeFrame(relativeTimeInMills: Int, relative: Boolean) {}
                override fun active() {}
                override fun suspend() {}
                override fun release() {}
                override fun setMute(mute: Boolean) {}
            }
        }.build()
        // the host's thumbnail source: one solid frame for each index asked for
        val asked = ArrayList<IntRange>()
        CoverSelectConfig.init(app).withVideoFrameExtractor { _, size ->
            object : FrameLoader {
                override fun extractFrames(range: IntRange, frameTimeInterval: Int, onFrame: (Pair<Int, Bitmap?>) -> Unit, onComplete: () -> Unit) {
                    asked.add(range)
                    // Emits one bitmap at the requested size for each index from 0 until
                    // frameTimeInterval, then signals completion. The checks below expect one
                    // range request to yield three bitmaps.
                    repeat(frameTimeInterval) { onFrame(it to Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)) }
                    onComplete()
                }
                override fun setCompletionListener(listener: () -> Unit) {}
                override fun cancel() {}
            }
        }.reportCost()

        val intent = CoverSelectIntentBuilder(app).setVideoPath(video.path).setCoverPosition(0).intent
        // setup() runs the activity through create, start and resume before it is returned.
        val controller = Robolectric.buildActivity(CoverSelectActivity::class.java, intent).setup()
        val activity = controller.get()
        val selector = activity.findViewById<VideoCoverSelector>(R.id.cover_selector)!!
        // what the texture view's surface callback does
        val editView = selector.findViewById<SceneEditView>(R.id.edit_view)!!
        // Passes a null surface with a 320x240 size and enables rendering. Frame extraction is
        // only awaited after these two calls.
        editView.attachSurface(null, 320, 240)
        editView.setRenderingEnabled(true)
        waitMain { selector.frameExtractor.extractedCount == 3 }
        assertEquals(listOf(0..3000), asked)
        assertEquals(3, selector.frameExtractor.bitmaps.size)

        activity.findViewById<View>(R.id.btn_select)!!.performClick()
        // The activity finishes after the click, not within it, so the looper is pumped until
        // isFinishing turns true before the result is read.
        waitMain { activity.isFinishing }

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The "videoPath" extra holds the path of the written cover image, not the source video.
        val cover = File(result.getStringExtra("videoPath")!!)
        assertTrue(cover.path.startsWith(File(app.filesDir, "upload_temp").path))
        assertNotNull(BitmapFactory.decodeFile(cover.path))
        // Position 0 is the value given to setCoverPosition.
        assertEquals(0, result.getIntExtra("coverPosition", -1))
    }
}
