/*
 * Checks the audio-extract screen. It should list only videos from the media store and refuse a
 * video that has no audio track. It should also turn a chosen video's sound into a file the audio
 * selector can list later. The media store gets two videos and an image. Robolectric's extractor
 * shadow gets one AAC track for talk.mp4 and only a video track for silent.mp4. The activity is
 * then opened, laid out and driven through its checkboxes and import button. The returned
 * parcelable Audio is finally looked up again through AudioRepository.
 */
package com.bytedance.heycan.mediaselector.audio.extract

import android.app.Activity
import android.app.Application
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.SelectorTestHost
import com.bytedance.heycan.mediaselector.audio.Audio
import com.bytedance.heycan.mediaselector.audio.AudioSelectorViewModel
import com.bytedance.heycan.mediaselector.audio.AudioRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioExtractActivityTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        // Host setup must run before the mediaFile and insert helpers use app.
        app = SelectorTestHost.setUp()
    }

    @After
    fun tearDown() = SelectorTestHost.tearDown()

    @Test
    fun extractsTheSoundOfVideosAndRefusesSilentOnes() {
        val talk = SelectorTestHost.mediaFile(app, "Movies", "talk.mp4")
        val silent = SelectorTestHost.mediaFile(app, "Movies", "silent.mp4")
        val photo = SelectorTestHost.mediaFile(app, "DCIM", "photo.jpg")
        // talk is inserted with 20 and silent with 10; the taps below rely on talk sitting at
        // position 0 and silent at position 1.
        SelectorTestHost.insert(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, talk, "video/mp4", 20, duration = 2_000)
        SelectorTestHost.insert(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, silent, "video/mp4", 10, duration = 2_000)
        // The image is inserted to show that the grid count of 2 leaves it out.
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg", 30)
        // Mono 44.1 kHz AAC; KEY_MAX_INPUT_SIZE is set to 64, which is larger than the 16-byte
        // sample registered below.
        val sound = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1).apply {
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64)
        }
        // the stand-in extractor hands out its sample data as one sample
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(talk.absolutePath), sound, ByteArray(16) { it.toByte() })
        // silent.mp4 carries only an AVC video track, which is what makes the screen refuse it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent.absolutePath),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), ByteArray(64))

        val activity = Robolectric.buildActivity(AudioExtractActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.gallery_list)!!
        // Waits for exactly 2 items, the two videos, before laying the grid out.
        SelectorTestHost.waitUntil { grid.adapter!!.itemCount == 2 }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // Finds the checkbox of a bound row; it only works after the measure and layout above.
        fun checkbox(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.checkbox)!!

        // videos only, newest first; a silent one is refused
        checkbox(1).performClick()
        // The refusal is seen through the last toast the host captured.
        assertEquals(app.getString(R.string.video_only_has_sound), SelectorTestHost.toasts.last())
        checkbox(0).performClick()

        activity.findViewById<View>(R.id.btn_audio_import)!!.performClick()
        // Extraction runs asynchronously, so the result is read only after the activity finishes.
        SelectorTestHost.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result is a list of Audio parcelables under the audio extra, not the path strings
        // the selector returns.
        val audios = shadowOf(activity).resultIntent.getParcelableArrayListExtra<Audio>("audio")!!
        assertEquals(1, audios.size)
        val audio = audios[0]
        // The name is the video's name without its extension, and the 2000 duration matches the
        // video's media store duration.
        assertEquals("talk", audio.audioName)
        assertEquals(2_000L, audio.duration)
        val file = File(audio.filePath)
        // Extracted files are written to heycan_audio_extract under filesDir.
        assertEquals(File(app.filesDir, "heycan_audio_extract"), file.parentFile)
        assertTrue(file.exists())

        // the selector lists it again, under the video's name, once the phone reads its length
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        // A fresh view model's filter is used, so the extracted file must pass the selector's own
        // filter; single fails if the file is missing or matched twice, using Audio equality with
        // the returned object.
        val listed = AudioRepository.queryAudios(app, AudioSelectorViewModel().audioFilter).single { it == audio }
        assertEquals("talk", listed.displayName)
    }
}
