/*
 * Exercises the publish screen opened the way the media selector opens it, with a builder intent
 * of type 0 or 1 plus a paths extra. setUp layers an fps tracker, an editor fps switch and a
 * bottom confirm dialog onto the host configuration. That dialog records its title and cancels, so
 * every run declines the smart-tag consent. The tests cover a full picture publish that starts
 * PublishUploadActivity with a titled, tagged Media. They also cover the tag panel closing on
 * recreate, recommended tags taken from posted videos, and the toast shown when a picture has no
 * title or tags.
 */
package com.bytedance.heycan.publish

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.view.children
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.PublishTestHost.waitUntil
import com.bytedance.heycan.publish.api.FpsTracker
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.edit.ImageMediaEditFragment
import com.bytedance.heycan.publish.intent.PublishIntentBuilder
import com.bytedance.heycan.publish.label.ui.LabelSettingFragment
import com.bytedance.heycan.publish.upload.PublishUploadActivity
import com.bytedance.heycan.publish.view.ListenableCheckBox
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
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PublishActivityTest {

    private lateinit var app: Application
    private lateinit var controller: ActivityController<PublishActivity>
    /**
     * Titles of the bottom confirm dialogs, in the order they were shown.
     */
    private val consentDialogs = ArrayList<String>()

    @Before
    fun setUp() {
        // Host setup runs before this builder call adds the remaining hooks.
        app = PublishTestHost.setUp()
        // the rest of what the app's initializer hands the publish area; the user refuses the
        // smart-tag consent
        PublishConfig.createBuilder(app)
            .withFpsTracker(object : FpsTracker {
                override fun start() {}
                override fun report(scene: String) {}
            })
            .withShowEditorFps { false }
            .withShowBottomConfirmDialog { _, title, _, _, _, _, _, onCanceled ->
                consentDialogs.add(title)
                // Always cancels, so the dialog's decline path is taken.
                onCanceled()
            }
    }

    @After
    fun tearDown() = PublishTestHost.tearDown()

    /** The screen as the media selector opens it: the builder's intent plus the picked paths. */
    private fun openWithPicture(): Pair<PublishActivity, View> {
        // Writes a real 64 by 48 single-colour PNG so the picture can be decoded.
        val png = File(app.cacheDir, "cat.png").apply {
            outputStream().use {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        // Type 0 is used for the picture here and type 1 in the video test.
        val intent = PublishIntentBuilder.create(app).setType(0).build()
            .putStringArrayListExtra("paths", arrayListOf(png.absolutePath))
        // The controller is kept in a field so a test can call recreate on it.
        controller = Robolectric.buildActivity(PublishActivity::class.java, intent).setup()
        val activity = controller.get()
        // Returns only once the image edit fragment has a view, so its fields can be looked up.
        waitUntil { activity.supportFragmentManager.fragments.any { it is ImageMediaEditFragment && it.view != null } }
        val page = activity.supportFragmentManager.fragments.first { it is ImageMediaEditFragment }.requireView()
        return activity to page
    }

    /**
     * Takes the first ListenableCheckBox among the direct children of the content root's first
     * child; the agreement box has to sit at that level.
     */
    private fun agreement(activity: Activity): View =
        (activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).children
            .first { it is ListenableCheckBox }

    @Test
    fun titledTaggedAgreedPictureIsPublishedToTheUploadQueue() {
        val (activity, page) = openWithPicture()
        // Opening the picture page asks for smart-tag consent exactly once.
        assertEquals(listOf(activity.getString(R.string.smart_tag_title)), consentDialogs)

        page.requireViewById<EditText>(R.id.title_edit_text).setText("blue cat")
        // the hashtag panel: a word of one's own, entered with the keyboard's done key
        page.requireViewById<View>(R.id.label_setting_view).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is LabelSettingFragment && it.view != null } }
        val panel = activity.supportFragmentManager.fragments.first { it is LabelSettingFragment } as LabelSettingFragment
        panel.editText.setText("cat")
        // The done action on the panel's edit text adds the typed word; the wait on selectedLabels
        // confirms it was taken.
        panel.editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { panel.viewModel.selectedLabels.value.orEmpty().isNotEmpty() }
        // Completing the panel carries the selected tag back to the page.
        panel.requireView().requireViewById<View>(R.id.complete_btn).performClick()

        // The agreement is ticked before publishing; the refusal test ticks it too, so only the
        // title and tags differ.
        agreement(activity).performClick()
        activity.requireViewById<View>(R.id.publish_button).performClick()
        waitUntil { activity.isFinishing }

        // Publishing starts the upload screen with a medias extra and ends the publish screen with
        // RESULT_OK.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PublishUploadActivity::class.java.name, next.component!!.className)
        val media = next.getParcelableArrayListExtra<Media>("medias")!!.single()
        assertEquals("blue cat", media.title)
        assertEquals(listOf("cat"), media.tags)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // An empty toast list means publish raised no complaint.
        assertTrue(PublishTestHost.toasts.isEmpty())
    }

    @Test
    fun aTagPanelOpenWhenTheSystemRecreatesTheScreenCloses() {
        val (activity, page) = openWithPicture()
        page.requireViewById<View>(R.id.label_setting_view).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is LabelSettingFragment && it.view != null } }

        // recreate() rebuilds the activity; the wait passes once the new fragment manager holds no
        // LabelSettingFragment.
        controller.recreate()
        waitUntil { controller.get().supportFragmentManager.fragments.none { it is LabelSettingFragment } }
    }

    @Test
    fun aVideosHashtagsOpenTheTagPanelWithTheTagsOfPublishedVideos() {
        // a video already published on the server, and a sticker
        for ((type, part) in listOf("video" to "{\"video\":{\"video_id\":\"v1\"}", "sticker" to "{\"icon\":{\"image_uri\":\"i1\"}")) {
            (java.net.URL(PublishTestHost.server.baseUrl() + "/artist/v1/post/$type").openConnection() as java.net.HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                outputStream.use { it.write("$part,\"title\":\"t\",\"tags\":[\"$type-tag\"]}".toByteArray()) }
                assertEquals(200, responseCode)
            }
        }
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        // The clip's 3000 ms duration is registered with the retriever shadow under its path.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val intent = PublishIntentBuilder.create(app).setType(1).build()
            .putStringArrayListExtra("paths", arrayListOf(video.absolutePath))
        val activity = Robolectric.buildActivity(PublishActivity::class.java, intent).setup().get()
        waitUntil { activity.supportFragmentManager.fragments.any { it is com.bytedance.heycan.publish.edit.VideoMediaPublishEditFragment && it.view != null } }

        activity.requireViewById<View>(R.id.label_setting_view).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is LabelSettingFragment && it.view != null } }
        val panel = activity.supportFragmentManager.fragments.first { it is LabelSettingFragment } as LabelSettingFragment
        // The recommendations load asynchronously; only video-tag is expected, so the sticker's
        // tag must not appear.
        waitUntil { panel.viewModel.recommendLabels.value != null }
        assertEquals(listOf("video-tag"), panel.viewModel.recommendLabels.value!!.map { it.value })
    }

    @Test
    fun publishOfAnUntitledUntaggedPictureIsRefusedWithAToast() {
        val (activity, page) = openWithPicture()
        // The title is cleared and no tag is added before publishing.
        page.requireViewById<EditText>(R.id.title_edit_text).setText("")
        agreement(activity).performClick()
        activity.requireViewById<View>(R.id.publish_button).performClick()
        waitUntil { PublishTestHost.toasts.isNotEmpty() }

        assertEquals(listOf(activity.getString(R.string.un_finish_edit_tips)), PublishTestHost.toasts)
        assertFalse(activity.isFinishing)
        // No activity was started, so the refusal left the upload flow untouched.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
