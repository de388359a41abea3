/*
 * Plays a long audio file in the audio edit fragment under Robolectric's media shadows, then
 * checks the seek bar, the time texts and the play controls. The shadows give the file a 90 s
 * duration, which the fragment cuts to its first minute. The main looper is idled by hand, so
 * preparing, progress updates and the end of playback happen in test time. The steps run in a
 * fixed order: play, drag to 0:30, let one second pass, then run past the end of the minute.
 */
package com.bytedance.heycan.publish.edit

import android.app.Application
import android.media.MediaMetadataRetriever
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.data.Audio
import com.bytedance.heycan.publish.databinding.ItemDetailBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AudioEditFragmentTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = PublishTestHost.setUp()
    }

    @After
    fun tearDown() = PublishTestHost.tearDown()

    @Test
    fun longAudioPlaysItsFirstMinuteFromWhereTheSeekBarIsDropped() {
        // The file only has to exist. Its 64 zero bytes are never decoded, and its duration comes
        // from the shadows below.
        val song = File(File(app.filesDir, "music").apply { mkdirs() }, "song.mp3").apply { writeBytes(ByteArray(64)) }
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "90000")
        // The media player shadow reports the same 90 000 ms duration, with a preparation delay of
        // 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), ShadowMediaPlayer.MediaInfo(90_000, 0))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = AudioEditFragment.newInstance(Audio(song.path))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs the work the fragment posted, such as preparing the player, before the views are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        // The fragment keeps its view binding as the tag of its root view.
        val binding = fragment.requireView().tag as ItemDetailBinding
        // a 90 s audio is cut to its first minute
        assertEquals(60_000, binding.seekBar.max)
        assertEquals("01:00", binding.hintText.text.toString())
        assertEquals(View.VISIBLE, binding.titleText.visibility)
        // The play button is the second child of the avatar image's parent.
        val play = (binding.avatarImage.parent as ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, play.visibility)
        assertEquals(View.GONE, binding.animationView.visibility)

        play.performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, play.visibility)
        assertEquals(View.VISIBLE, binding.animationView.visibility)

        // dragging the seek bar to 0:30 pauses, then playing goes on from there
        val listener = shadowOf(binding.seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(binding.seekBar)
        binding.seekBar.progress = 30_000
        listener.onStopTrackingTouch(binding.seekBar)
        assertEquals("00:30", binding.descText.text.toString())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // One idle second after the drop, progress has moved from 30 000 to about 31 000. The 200
        // ms window allows for the step at which progress is updated.
        assertTrue(binding.seekBar.progress in 30_900..31_100)

        // at the end of the minute playback stops and rewinds
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        // Thirty more seconds run past the 60 000 ms limit, so progress is back at 0 and the play
        // button shows again.
        assertEquals(0, binding.seekBar.progress)
        assertEquals(View.VISIBLE, play.visibility)
        assertEquals(View.GONE, binding.animationView.visibility)
    }
}
