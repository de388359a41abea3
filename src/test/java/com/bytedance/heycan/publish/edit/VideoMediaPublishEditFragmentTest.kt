/*
 * Drives the video page of the publish-edit screen through two flows: picking a cover and applying
 * an editor result. setUp installs a cover route in PublishConfig. The route builds the cover
 * selector's intent and launches it through the page's launcher. It passes the returned path and
 * position to the page's callback; a result without data calls back with an empty path and
 * position 0. The first test answers that launch with a fake activity result and checks that the
 * picked file becomes the media's cover. The second answers an edit request by passing a timeline
 * JSON to the view model, then checks the seek bar and the media's metadata. Both tests open the
 * page through open. Their videos are small files whose size and duration come from the metadata
 * shadow.
 */
package com.bytedance.heycan.publish.edit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.PublishViewModel
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.data.Video
import com.bytedance.heycan.vcselector.config.CoverSelectIntentBuilder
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/**
 * The video page of the publish-edit screen in its activity: the cover picked in the cover
 * selector becomes the media's cover, and the edit button asks the screen for the editor, whose
 * result sets the page's playback range.
 */
@RunWith(RobolectricTestRunner::class)
class VideoMediaPublishEditFragmentTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = PublishTestHost.setUp()
        // Keeps the editor's frame-rate display off.
        PublishConfig.showEditorFps = { false }
        // the cover route as the app's initializer sets it: the cover selector, its result handed back
        PublishConfig.videoCoverRouter = { launcher, videoPath, coverPosition, editorParam, callback ->
            val intent = CoverSelectIntentBuilder(launcher.context).setVideoPath(videoPath)
                .setCoverPosition(coverPosition).setEditorParam(editorParam).intent
            launcher.launch(intent) { result ->
                result.data?.run { callback(getStringExtra("videoPath") ?: "", getIntExtra("coverPosition", 0)) }
                    ?: callback("", 0)
            }
        }
    }

    @After
    fun tearDown() = PublishTestHost.tearDown()

    @Test
    fun coverPickedInTheSelectorBecomesTheVideoCover() {
        val media = Media.create(videoFile("clip.mp4", 3000).absolutePath, 1) as Video
        val (activity, fragment) = open(media)

        activity.findViewById<View>(R.id.cover_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The cover route launched the selector for a result, and the selector's intent carries
        // the video's path.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(media.path, started.intent.getStringExtra("videoPath"))

        val picked = File(app.cacheDir, "picked_cover.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers as the selector would, with the picked image's path and a cover position of
        // 1200.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("videoPath", picked.absolutePath).putExtra("coverPosition", 1200))
        // The cover is written in the background, so the test waits until the media has a thumb
        // path.
        PublishTestHost.waitUntil { media.thumbPath.isNotEmpty() }

        // The cover is stored under upload_temp and named after the media's key.
        val cover = File(app.filesDir, "upload_temp/${media.key}_cover.jpg")
        assertEquals(cover.absolutePath, media.thumbPath)
        assertTrue(cover.exists())
        // The picked file is gone afterwards, so it was moved rather than copied.
        assertFalse(picked.exists())
        assertTrue(fragment.isAdded)
    }

    @Test
    fun editButtonAsksForTheEditorAndItsResultSetsThePlaybackRange() {
        val media = Media.create(videoFile("long.mp4", 8000).absolutePath, 1)
        val (activity, fragment) = open(media)
        // Counts the VideoClip elements in the page's editor, which is how the test tracks which
        // scene is loaded.
        fun videoClips() = fragment.editView.findElements(com.bytedance.dreamworks.element.VideoClip::class.java)
        // The page loads its scene in the background; one VideoClip means the video has reached
        // the editor.
        PublishTestHost.waitUntil { videoClips().size == 1 }
        val publishViewModel = ViewModelProvider(activity).get(PublishViewModel::class.java)
        publishViewModel.medias.value = arrayListOf(media)
        publishViewModel.selection.value = 0 to true
        var editorAsked = false
        // Records that the page asked the view model for the editor.
        publishViewModel.mediaEdit.observeAction(activity) { editorAsked = true }

        activity.findViewById<View>(R.id.edit)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(editorAsked)

        val timeline = com.bytedance.dreamworks.timeline.Timeline().apply {
            ratio = 2f
            begin = 1000
            end = 4500
            tracks.add(com.bytedance.dreamworks.timeline.Track2().apply {
                clips.add(com.bytedance.dreamworks.timeline.VideoClip2().also { it.path = media.path })
            })
        }.toJson()
        // The timeline keeps 1000 to 4500 ms of the 8 s video, a range of 3500 ms.
        publishViewModel.applyEdit(timeline.toString())
        ShadowLooper.idleMainLooper()

        // The seek bar spans the 3500 ms range, which the duration text shows as 00:04.
        assertEquals(3500, activity.findViewById<SeekBar>(R.id.seek_bar)!!.max)
        assertEquals("00:04", activity.findViewById<TextView>(R.id.current_duration_text)!!.text.toString())
        // The media's metadata keeps the point in the source video where the range begins.
        assertEquals(1000, media.metadata!!.begin)
        // the edited scene replaced the first one in the same editor
        assertEquals(1, videoClips().size)
    }

    private fun open(media: Media): Pair<AppCompatActivity, VideoMediaPublishEditFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = VideoMediaPublishEditFragment.newInstance(media)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs the work the fragment posted on creation before the test goes on.
        ShadowLooper.idleMainLooper()
        return activity to fragment
    }

    private fun videoFile(name: String, durationMs: Int): File =
        File(File(app.filesDir, "videos").apply { mkdirs() }, name).apply {
            writeBytes(ByteArray(64))
            // Gives the file a 64 by 32 size and the requested duration, since its 64 bytes are
            // not a real video.
            ShadowMediaMetadataRetriever.addMetadata(absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
            ShadowMediaMetadataRetriever.addMetadata(absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32")
            ShadowMediaMetadataRetriever.addMetadata(absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        }
}
