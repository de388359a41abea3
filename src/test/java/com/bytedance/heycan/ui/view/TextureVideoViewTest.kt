/*
 * Plays a clip through TextureVideoView against Robolectric's ShadowMediaPlayer and checks the
 * state callbacks, the duration, progress reports and pausing. Media info registered for the path
 * beforehand gives the shadow player a 3000 ms clip. Callbacks arrive on the main looper, so the
 * test polls with waitFor rather than asserting right after each call.
 */
package com.bytedance.heycan.ui.view

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class TextureVideoViewTest {

    @Test
    fun playsReportsProgressAndPauses() {
        val path = "/sdcard/DCIM/clip.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = TextureVideoView(activity, null)
        activity.setContentView(view)
        val states = mutableListOf<String>()
        val positions = mutableListOf<Int>()
        view.setOnVideoStateChangedListener(object : TextureVideoView.VideoStateListener {
            override fun onStarted() { states.add("started") }
            override fun onError(message: String?) { states.add("error") }
            override fun onPaused() { states.add("paused") }
            override fun onStopped() { states.add("stopped") }
            override fun onCompleted() { states.add("completed") }
        })
        view.setOnProgressChangedListener(object : TextureVideoView.ProgressListener {
            override fun onProgress(position: Int) { positions.add(position) }
        })

        view.setVideoPathWithCover(path, null)
        view.start()
        waitFor { states.contains("started") }
        assertTrue(view.isPlaying)
        // The duration is the 3000 registered for the path above.
        assertEquals(3000, view.getDuration())
        waitFor { positions.isNotEmpty() }

        view.pause()
        waitFor { states.contains("paused") }
        assertTrue(!view.isPlaying)
        view.release()
    }

    /**
     * Polls the condition while advancing the main looper 20 ms at a time. It sleeps 5 ms between
     * rounds so work on other threads can move on, and it fails after 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }
}
