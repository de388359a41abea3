/*
 * Drives the audio selector screen under Robolectric from start to finish. setUp registers two
 * phone audio files with the media store and writes a third file straight into the app's own audio
 * folder. open() starts the activity and waits for the view model's list, and row() lays the list
 * out so its view holders exist. The first test checks the listing, preview playback and the
 * ordered result extras. The second switches to manage mode, deletes, and reopens the screen to
 * see what is left. tearDown resets the shared host state after each test.
 */
package com.bytedance.heycan.mediaselector.audio

import android.app.Activity
import android.app.Application
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.SelectorTestHost
import com.bytedance.heycan.mediaselector.audio.c.AudioDirs
import com.bytedance.heycan.mediaselector.intent.AudioSelectorBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioSelectorActivityTest {
    private lateinit var app: Application
    /**
     * song lives in the phone's Music folder with a media store row; voice is written into the
     * folder AudioDirs returns and gets no media store entry.
     */
    private lateinit var song: File
    private lateinit var voice: File

    @Before
    fun setUp() {
        app = SelectorTestHost.setUp()
        // on the phone: an mp3, and an ogg the selector does not take
        song = SelectorTestHost.mediaFile(app, "Music", "song.mp3")
        // ring is only needed to prove it is absent from the list, so it stays local.
        val ring = SelectorTestHost.mediaFile(app, "Music", "ring.ogg")
        // The mp3 is inserted with a 3000 ms duration so the selector's media store query can find
        // it.
        SelectorTestHost.insert(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "audio/mpeg", 100, duration = 3_000)
        SelectorTestHost.insert(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ring, "audio/ogg", 100, duration = 3_000)
        // imported earlier into the app's own audio folder
        voice = File(AudioDirs.getAudioDir(app), "voice.wav").apply { writeBytes(ByteArray(32) { 1 }) }
        // voice has no media store row, so its length and type are registered with Robolectric's
        // retriever shadow under its exact absolute path, giving 4000 ms and audio/x-wav to any
        // retriever opened on that path.
        ShadowMediaMetadataRetriever.addMetadata(voice.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        ShadowMediaMetadataRetriever.addMetadata(voice.absolutePath, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/x-wav")
    }

    @After
    fun tearDown() = SelectorTestHost.tearDown()

    private fun open(): AudioSelectorActivity {
        // These keys are the extra names read back from the result intent; changing one side
        // without the other makes those lookups return null.
        val intent = AudioSelectorBuilder.create(app).setPathsKey("paths").setTitlesKey("titles").build()
        val activity = Robolectric.buildActivity(AudioSelectorActivity::class.java, intent).setup().get()
        // The list loads asynchronously, so the test polls until the live data holds a value
        // instead of asserting right after setup.
        SelectorTestHost.waitUntil { activity.viewModel.audioListLive.value != null }
        return activity
    }

    private fun AudioSelectorActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.audio_list_view)!!
        // A RecyclerView built off-screen binds no rows until it is measured and laid out; the
        // exact 1080 by 1920 size is used so positions 0 and 1 are both bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The !! fails the test if the requested position was not bound.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsPhoneAndImportedAudioPlaysItAndReturnsTheChosenOnes() {
        // Robolectric's MediaPlayer shadow needs media info for a data source before it can
        // prepare; 3000 ms duration with a 0 preparation delay lets the song play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.absolutePath), ShadowMediaPlayer.MediaInfo(3_000, 0))
        val activity = open()

        // newest first; the ogg is left out
        assertEquals(listOf(voice.absolutePath, song.absolutePath), activity.viewModel.audioList.map { it.filePath })
        // Exactly two accepted entries, so position 0 is voice and position 1 is song.
        assertEquals(2, activity.adapter.itemCount)
        // a row's title is the audio's name
        assertTrue(activity.row(1).findViewById<android.widget.TextView>(R.id.audio_title)!!.text.startsWith("song"))

        // Tapping the cover, not the whole row, starts playback; the wait reads playingState keyed
        // by the Audio object at index 1, the song.
        activity.row(1).findViewById<View>(R.id.iv_audio_cover)!!.performClick()
        SelectorTestHost.waitUntil { activity.viewModel.playingState.value!![activity.viewModel.audioList[1]] == true }
        assertEquals(View.VISIBLE, activity.row(1).findViewById<View>(R.id.lottie_audio_play)!!.visibility)

        // Row taps select: song first, then voice. The result order below follows this tap order,
        // song before voice, not the list order.
        activity.row(1).performClick()
        activity.row(0).performClick()
        assertTrue(activity.findViewById<View>(R.id.btn_audio_import)!!.isEnabled)
        activity.findViewById<View>(R.id.btn_audio_import)!!.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // Paths and titles come back under the builder's keys; titles keep their file extension.
        assertEquals(arrayListOf(song.absolutePath, voice.absolutePath), result.getStringArrayListExtra("paths"))
        assertEquals(arrayListOf("song.mp3", "voice.wav"), result.getStringArrayListExtra("titles"))
    }

    @Test
    fun manageModeHidesPhoneAudioAndDeletesImportedFiles() {
        val activity = open()
        // Manage mode replaces the import flow with a delete button.
        activity.findViewById<View>(R.id.tv_manage)!!.performClick()
        SelectorTestHost.waitUntil { true }
        // Delete starts disabled while nothing is selected.
        assertFalse(activity.findViewById<View>(R.id.delete)!!.isEnabled)
        activity.row(0).performClick()
        activity.row(1).performClick()
        // Both rows are selected, yet afterwards only the imported file is gone and the phone file
        // remains.
        assertTrue(activity.findViewById<View>(R.id.delete)!!.isEnabled)

        activity.findViewById<View>(R.id.delete)!!.performClick()
        // The list empties completely even though song.mp3 stays on disk.
        SelectorTestHost.waitUntil { activity.adapter.itemCount == 0 }
        assertFalse(voice.exists())
        assertTrue(song.exists())

        // the phone's file stays, but the selector no longer lists it
        val again = open()
        // A fresh activity lists nothing and shows the empty-list string in the text_importing
        // view.
        assertEquals(0, again.viewModel.audioList.size)
        assertEquals(app.getString(R.string.audio_list_empty), again.findViewById<android.widget.TextView>(R.id.text_importing)!!.text.toString())
    }
}
