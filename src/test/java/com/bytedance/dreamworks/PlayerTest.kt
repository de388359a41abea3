/*
 * Drives the scene player through its public calls on one-clip timelines and checks what it
 * reports back. The first test sets a 100 to 400 ms range at 50 fps and seeks inside it. It then
 * plays to the end, and plays again after setMuted(true), checking progress order, the position
 * after finish, and pause. The second test registers a host video decode player that records every
 * setMute call, and checks what start and seekTo pass to it. Each test calls Dreamworks.init
 * before SceneEditor.create and releases the scene at the end.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.util.Size
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.api.IVideoDecodePlayer
import com.bytedance.dreamworks.timeline.VideoClip2
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Test
    fun playsTheRangeAtItsFpsThenRewindsOrLoops() {
        Dreamworks.init(RuntimeEnvironment.getApplication())
        val file = File.createTempFile("pic", ".png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val timeline = Timeline().apply { tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = file.path }) }) }
        val scene = SceneEditor.create(timeline, Size(100, 100), false)
        val player = scene.player

        // finished.await blocks the test thread, so onProgressChanged and onFinish have to arrive
        // on another thread; hence the synchronized list and the latch, and the list is read only
        // after the latch opens.
        val progress = Collections.synchronizedList(ArrayList<Int>())
        val finished = CountDownLatch(1)
        player.addListener(object : IPlayer.PlayerListener {
            override fun onProgressChanged(current: Int, total: Int) {
                progress.add(current)
            }
            override fun onError(error: Int) {}
            override fun onFinish() = finished.countDown()
            override fun onStart() {}
        })
        // At 50 fps a frame is 1000 / 50 = 20 ms, so the 150 ms from the seek at 250 to the end at
        // 400 take about eight frames, well inside the three-second wait.
        player.setBeginPosition(100)
        player.setEndPosition(400)
        player.setFps(50)
        assertEquals(100, player.getBeginPosition())
        assertEquals(400, player.getEndPosition())
        player.seekTo(250)
        assertEquals(250, player.getCurrentPosition())

        player.start()
        assertTrue(player.isPlaying())
        assertTrue(finished.await(3, TimeUnit.SECONDS))
        // The last progress value is the range end, and sorting the list leaves it unchanged, so
        // reported positions only moved forward during playback.
        assertEquals(400, progress.last())
        assertEquals(progress.sorted(), progress.toList())
        // on finish the player rewinds to the range's begin and stops
        assertEquals(100, player.getCurrentPosition())
        assertFalse(player.isPlaying())

        player.setMuted(true) // loops
        player.start()
        // A 300 ms range would have ended twice in 700 ms, yet the player is still playing and its
        // position is back inside [100, 400), so it looped instead of finishing.
        Thread.sleep(700)
        assertTrue(player.isPlaying())
        assertTrue(player.getCurrentPosition() in 100 until 400)
        player.pause()
        assertFalse(player.isPlaying())
        scene.release()
    }

    @Test
    fun startAppliesTheMuteFlagToVideoClipsAndSeekingMutesThem() {
        val video = File.createTempFile("clip", ".mp4").path
        // Robolectric's retriever returns these values for the temp path, so the clip sees a
        // 32x18, 2000 ms video without any real media in the file.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "18")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        val mutes = ArrayList<Boolean>()
        // The builder's video decode player factory supplies the decoder used for video clips;
        // this one reports a 32x18 size and records each mute flag it is given.
        Dreamworks.init(RuntimeEnvironment.getApplication()).withVideoDecodePlayer { _, _ ->
            object : IVideoDecodePlayer {
                override fun setMute(mute: Boolean) { mutes.add(mute) }
                override fun prepare(path: String, textureId: Int, onSuccess: () -> Unit) = Size(32, 18)
                override fun setOnExtractCallback(callback: ((SurfaceTexture) -> Unit)?) {}
                override fun decodeFrame(relativeTimeInMills: Int, relative: Boolean) {}
                override fun active() {}
                override fun suspend() {}
                override fun release() {}
            }
        }.build()
        val timeline = Timeline().apply { tracks.add(Track2().apply { clips.add(VideoClip2().also { it.path = video }) }) }
        // with true the video clips get the host's decode player, the one that can be muted
        val scene = SceneEditor.create(timeline, Size(64, 36), true)
        val player = scene.player
        // Calls made while the scene is built are dropped, so only those from the steps below are
        // compared.
        mutes.clear()

        player.setAutoPlay(false)
        player.start()
        player.seekTo(500)
        player.setAutoPlay(true)
        player.start()
        // One entry per step, in order: start with autoplay off passed false, seekTo passed true,
        // and start with autoplay on passed true.
        assertEquals(listOf(false, true, true), mutes)
        player.pause()
        scene.release()
    }
}
