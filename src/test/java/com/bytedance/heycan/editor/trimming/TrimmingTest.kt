package com.bytedance.heycan.editor.trimming

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.heycan.editor.EditorTestHost
import com.bytedance.heycan.editor.MediaEditorActivity
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.EditorRoute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrimmingTest {

    @Before
    fun setUp() {
        EditorTestHost.setUp()
    }

    @After
    fun tearDown() {
        EditorTestHost.tearDown()
    }

    @Test
    fun aDraggedHandleTrimsThePlayRangeAndTheResult() {
        val app = EditorTestHost.setUp()
        // a video yields no GIF frames
        EditorConfig.begin(app).withLoadGifFrames { _, _ -> }
        val video = EditorTestHost.video(app, "trim.mp4")
        val intent = EditorRoute.EditorBuilder(app).setFilePath(video.path).setResultKey("scene")
            .setMaxDuration(3000).buildMediaIntent()
        // The media is read before the first layout, where the pager makes the trimming page: the
        // player is handed to that page before its view exists.
        val controller = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).create().start()
        val activity = controller.get()
        EditorTestHost.waitMain { activity.mediaFragment.editView.findElements(VideoClip::class.java).isNotEmpty() }
        controller.resume().visible()
        val trimming = activity.trimmingFragment.trimmingView
        // the page plays the whole range 300 ms after it is set up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(trimming.initialized)
        assertEquals(3000, activity.mediaFragment.player.getEndPosition())
        val slider = trimming.slider

        // a finger on the left handle, dragged a third in and let go, through the screen's touch dispatch
        val left = slider.moveLeft
        val at = IntArray(2).also { slider.getLocationInWindow(it) }
        val from = at[0] + left - TrimmingDimens.handleWidth / 2f
        val to = from + (slider.moveRight - left) / 3
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to).forEach { (action, x) ->
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, at[1] + slider.height / 2f, 0))
        }
        // the page plays the new range 200 ms after the handle is let go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        val result = trimming.getResult()
        assertEquals(1000.0, result.start.toDouble(), 20.0)
        assertEquals(3000.0, result.end.toDouble(), 20.0)
        // the player plays just that range (its begin and end, as Player reports them)
        assertEquals(result.start.toInt(), activity.mediaFragment.player.getBeginPosition())
        assertEquals(result.end.toInt(), activity.mediaFragment.player.getEndPosition())
        // the preview's seek bar spans it, and the list shows the thumbnails for it
        assertEquals(result.start.toInt(), activity.mediaFragment.seekBar.min)
        assertEquals(result.end.toInt(), activity.mediaFragment.seekBar.max)
        assertTrue(trimming.adapter.itemCount > 0)
    }
}
