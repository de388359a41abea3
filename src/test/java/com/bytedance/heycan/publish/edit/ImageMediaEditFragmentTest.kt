/*
 * Opens the image page of the publish-edit screen on a GIF and checks three things: the cut
 * preview, the edit request and deletion. setUp wires the editor library to test fixtures, with a
 * fixture GIF decoder and a duration that sums the frames' delays. The test fills the activity's
 * shared PublishViewModel with two medias, enables it and selects the first before adding the
 * fragment, because the page reads that state when it decides which buttons to show. Rendering is
 * started by hand, since no real surface exists under Robolectric.
 */
package com.bytedance.heycan.publish.edit

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.bytedance.dreamworks.MediaFixtures
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.element.GifClip
import com.bytedance.heycan.R
import com.bytedance.heycan.codec.decoder.gif.GifDecoderInner
import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.PublishViewModel
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageMediaEditFragmentTest {

    @Before
    fun setUp() {
        val app = PublishTestHost.setUp()
        // Turns off the editor's frame-rate display for these tests.
        PublishConfig.createBuilder(app).withShowEditorFps { false }
        Dreamworks.init(app)
            .withGifDecoder { path, onPrepared -> MediaFixtures.GifDecoderOf(path, onPrepared) }
            .withGifDuration { path -> GifDecoderInner().run { decode(path); frames!!.sumOf { it.delay }.toLong() } }
            .build()
    }

    @After
    fun tearDown() = PublishTestHost.tearDown()

    @Test
    fun aGifLongerThanFiveSecondsIsPreviewedCutAndThePageEditsAndDeletesItsMedia() {
        // 60 frames at 10 fps: 6 s
        val gif = MediaFixtures.gif(20, 20, *IntArray(60) { if (it % 2 == 0) Color.RED else Color.BLUE })
        val media = Media.create(gif, 0)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val publishViewModel = ViewModelProvider(activity).get(PublishViewModel::class.java)
        // A second media is added so that one is left after the GIF is deleted.
        publishViewModel.medias.value = arrayListOf(media, Media.create(MediaFixtures.png(20, 20), 0))
        publishViewModel.enabled.value = true
        publishViewModel.selection.value = 0 to true
        var edits = 0
        // Counts each edit request the page sends through the view model.
        publishViewModel.mediaEdit.observe(activity) { edits++ }

        val fragment = ImageMediaEditFragment.newInstance(media)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        // The page keeps its SceneEditView as a tag on the root view, under the scene_edit_view
        // id.
        val editView = root.getTag(R.id.scene_edit_view) as SceneEditView
        // what the texture view's surface callback does once the page is on screen
        editView.attachSurface(null, 300, 300)
        editView.setRenderingEnabled(true)

        val cutTips = root.requireViewById<View>(R.id.title_text)
        // The title text is the cut tip. It shows once the GIF has loaded and is found to be
        // longer than five seconds.
        PublishTestHost.waitUntil { cutTips.visibility == View.VISIBLE }
        assertEquals(1, editView.findElements(GifClip::class.java).size)

        root.requireViewById<View>(R.id.edit).performClick()
        // One click on edit sends exactly one edit request.
        PublishTestHost.waitUntil { edits == 1 }

        // two medias and adding/deleting on: the page can delete its media
        val delete = root.requireViewById<View>(R.id.delete_button)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        PublishTestHost.waitUntil { publishViewModel.medias.value!!.size == 1 }
        // The media that remains is the PNG, so the GIF was the one removed.
        assertTrue(publishViewModel.medias.value!!.single().path != gif)
    }
}
