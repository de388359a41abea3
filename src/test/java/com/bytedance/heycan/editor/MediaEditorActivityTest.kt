/*
 * Exercises the media editor screen end to end on Robolectric. It covers a photo's crop and
 * rotation, the scene JSON and thumbnail that Done hands back, the text tool, a GIF's trimming
 * strip, video playback, a missing path and recreation. Each screen is built after
 * EditorTestHost.setUp, whose hooks record dialogs and toasts and whose mapper tearDown removes.
 * Work the editor does off the main thread is awaited with waitMain, which never fails on its own,
 * so every wait is followed by the assertion that matters. open and adjustAndFinish carry the
 * shared path: build from a 120 x 80 photo, wait for the crop frame, adjust, finish, and read the
 * scene back.
 */
package com.bytedance.heycan.editor

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.effect.EditorRoute
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaEditorActivityTest {

    @Before
    fun setUp() {
        // Tests call setUp again, and each call clears the dialog and toast records, so those
        // lists hold only what followed the latest call.
        EditorTestHost.setUp()
    }

    @After
    fun tearDown() {
        // Removes the binder mapper that the setUp calls installed.
        EditorTestHost.tearDown()
    }

    private fun open(thumb: File): MediaEditorActivity {
        val app = EditorTestHost.setUp()
        // 120 x 80 gives the 1.5 ratio the unedited scene is expected to keep, and 80:120 once the
        // photo is turned.
        val picture = EditorTestHost.image(app, "photo.png", 120, 80)
        // The result key names the extra the scene comes back in, and the thumb path is where Done
        // writes the thumbnail.
        val intent = EditorRoute.EditorBuilder(app)
            .setFilePath(picture.path)
            .setResultKey("scene")
            .setThumbPath(thumb.path)
            .buildMediaIntent()
        // the scene view gets its surface once laid out, as on a device
        val activity = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).setup().get()
        // A crop frame of non-zero width means the photo is laid out and the frame tools can act
        // on it.
        EditorTestHost.waitMain { activity.mediaFragment.cropView.cropRect.width() > 0f }
        return activity
    }

    /**
     * Taps the frame panel's [button], waits until [adjusted] holds, taps Done and waits for the
     * thumbnail: the scene the editor hands back.
     */
    private fun adjustAndFinish(thumb: File, button: Int, adjusted: (MediaEditorActivity) -> Boolean): JSONObject {
        val activity = open(thumb)
        // The frame panel is opened first, and then the given button in it is clicked.
        activity.findViewById<android.view.View>(R.id.frame_adjust)!!.performClick()
        activity.findViewById<android.view.View>(button)!!.performClick()
        EditorTestHost.waitMain { adjusted(activity) }

        activity.findViewById<android.view.View>(R.id.done)!!.performClick()
        // The thumbnail is written off the main thread, so the result is read only once the PNG is
        // complete.
        EditorTestHost.waitMain { written(thumb) }
        return JSONObject(shadowOf(activity).resultIntent.getStringExtra("scene")!!)
    }

    @Test
    fun aSquareCropIsFinishedWithThePictureCentredInTheScene() {
        val thumb = File(EditorTestHost.setUp().cacheDir, "thumb.png")
        // A crop that is square to within 1 pixel counts as done.
        val scene = adjustAndFinish(thumb, R.id.ratio_1_1) { activity ->
            activity.mediaFragment.cropView.cropRect.let { Math.abs(it.width() - it.height()) < 1f }
        }

        val clip = scene.getJSONArray("tracks").getJSONObject(0).getJSONArray("clips").getJSONObject(0)
        // The test reads an x and y of 0 as the picture centred in the scene.
        assertEquals(0.0, clip.getDouble("x"), 0.01)
        assertEquals(0.0, clip.getDouble("y"), 0.01)
        // The panel's choice is kept as ratioType under extParams.adjustParam.
        assertEquals("1To1", scene.getJSONObject("extParams").getJSONObject("adjustParam").getString("ratioType"))
        // the crop frame is what the scene keeps and exports: the publish draws it at this ratio
        assertEquals(1.0, scene.getDouble("ratio"), 0.01)
        // The thumbnail is square too.
        BitmapFactory.decodeFile(thumb.path).let { assertEquals(it.width, it.height) }
    }

    @Test
    fun aQuarterTurnIsFinishedWithTheSceneTurned() {
        val thumb = File(EditorTestHost.setUp().cacheDir, "thumb.png")
        val scene = adjustAndFinish(thumb, R.id.rotate) { activity ->
            val picture = activity.findViewById<SceneEditView>(R.id.edit_view)!!.findElements(ImageClip::class.java).single()
            // Both must hold: the clip is turned by 90 and the crop frame is now taller than it is
            // wide.
            picture.rotation == 90f && activity.mediaFragment.cropView.cropRect.let { it.height() > it.width() }
        }

        // the 120 x 80 photo stands upright: 80:120, in the scene and its thumbnail
        assertEquals(80.0 / 120, scene.getDouble("ratio"), 0.01)
        assertEquals(90.0, scene.getJSONArray("tracks").getJSONObject(0).getJSONArray("clips").getJSONObject(0).getDouble("rotation"), 0.01)
        // The tolerance is wider than the scene's, because a thumbnail's size is in whole pixels.
        BitmapFactory.decodeFile(thumb.path).let { assertEquals(80.0 / 120, it.width.toDouble() / it.height, 0.02) }
    }

    @Test
    fun finishReturnsTheSceneWithTheAdjustParamsAndWritesTheThumbnail() {
        val thumb = File(EditorTestHost.setUp().cacheDir, "thumb.png")
        val activity = open(thumb)

        activity.findViewById<android.view.View>(R.id.done)!!.performClick()
        // Done alone counts as finishing, and the thumbnail is written even without an edit.
        EditorTestHost.waitMain { written(thumb) }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val scene = JSONObject(shadowOf(activity).resultIntent.getStringExtra("scene")!!)
        // adjustParam is present even though nothing was adjusted.
        assertTrue(scene.getJSONObject("extParams").has("adjustParam"))
        // unedited, the photo keeps its own 120:80 shape (the export rect set at load), not the window's
        assertEquals(1.5, scene.getDouble("ratio"), 0.01)
        // A decodable file shows that the thumbnail was written as an image.
        assertNotNull(BitmapFactory.decodeFile(thumb.path))
    }

    /** The thumbnail is written on a background thread: the whole PNG ends with its IEND chunk. */
    private fun written(png: File) = png.exists() && png.readText(Charsets.ISO_8859_1).endsWith("IEND\u00AEB`\u0082")

    @Test
    fun aSquareRatioCropsTheFrameAndBackAsksBeforeDroppingTheEdit() {
        val activity = open(File(EditorTestHost.setUp().cacheDir, "thumb.png"))
        activity.findViewById<android.view.View>(R.id.frame_adjust)!!.performClick()
        // The box is checked through the binding rather than clicked, and the test expects this to
        // crop just as the button does.
        activity.frameAdjustFragment.dataBinding.ratio11.isChecked = true
        EditorTestHost.waitMain {
            activity.mediaFragment.cropView.cropRect.let { Math.abs(it.width() - it.height()) < 1f }
        }

        val crop = activity.mediaFragment.cropView.cropRect
        assertEquals(crop.width(), crop.height(), 1f)
        // The crop marks the session as edited, which shows the reset button.
        assertEquals(true, activity.viewModel.edited.value)
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.editor_reset)!!.visibility)

        activity.findViewById<android.view.View>(R.id.close)!!.performClick()
        // There is exactly one dialog, the back tips, since open's setUp emptied the list; the
        // host's hook picks whichever button carries the exit text.
        assertEquals(listOf(activity.getString(R.string.editor_back_tips)), EditorTestHost.dialogs)
        assertTrue(activity.isFinishing)
        // Leaving through the dialog drops the edit, so the result is cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aNewTextIsTypedCopiedAndDeleted() {
        val activity = open(File(EditorTestHost.setUp().cacheDir, "thumb.png"))
        val editView = activity.findViewById<SceneEditView>(R.id.edit_view)!!
        // This is queried afresh on each call, so sizes and texts are current after each wait.
        fun texts() = editView.findElements(TextTemplateClip::class.java)
        activity.findViewById<android.view.View>(R.id.text_edit)!!.performClick()
        val panel = activity.textEditFragment.dataBinding
        val actions = panel.actionBar!!

        // New adds one text clip.
        actions.newButton.performClick()
        EditorTestHost.waitMain { texts().size == 1 }
        assertEquals(1, texts().size)

        // Typing updates the first title of the clip.
        panel.editor.setText("Hello")
        EditorTestHost.waitMain { texts()[0].textData.textTemplateTitleData[0].text == "Hello" }
        assertEquals("Hello", texts()[0].textData.textTemplateTitleData[0].text)

        // Copy duplicates the clip along with its text.
        actions.copyButton.performClick()
        EditorTestHost.waitMain { texts().size == 2 }
        assertEquals(listOf("Hello", "Hello"), texts().map { it.textData.textTemplateTitleData[0].text })

        // Delete removes one of the two.
        actions.deleteButton.performClick()
        EditorTestHost.waitMain { texts().size == 1 }
        assertEquals(1, texts().size)
    }

    @Test
    fun aGifOpensOnATrimmingStripOfItsLengthThatDrawsAndCloses() {
        val app = EditorTestHost.setUp()
        // five frames at 10 fps
        val gif = com.bytedance.dreamworks.MediaFixtures.gif(40, 40, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK)
        // No thumb path is set, because this test checks the strip, not Done.
        val intent = EditorRoute.EditorBuilder(app).setFilePath(gif).setResultKey("scene").buildMediaIntent()
        val controller = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).setup()
        val activity = controller.get()
        val editView = activity.findViewById<SceneEditView>(R.id.edit_view)!!
        EditorTestHost.waitMain { editView.findElements(com.bytedance.dreamworks.element.GifClip::class.java).isNotEmpty() }

        // 500 is five frames at 100 ms each.
        assertEquals(500, editView.findElements(com.bytedance.dreamworks.element.GifClip::class.java).single().duration)
        val decor = activity.window.decorView
        // Draws the whole window once into a bitmap of its size; Bitmap.createBitmap throws if
        // either size is 0, so the window must be laid out by now.
        decor.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)))
        // the strip's player listener goes with the screen
        EditorTestHost.waitMain { activity.trimmingFragment.trimmingView.initialized }
        // Walks the screen through pause, stop and destroy, and the test passes if none of them
        // throws.
        controller.pause().stop().destroy()
    }

    @Test
    fun aVideoPlaysPausesAndSeeks() {
        val app = EditorTestHost.setUp()
        // The video is 64 x 32 and 3000 ms long, which matches the maximum duration set below.
        val video = EditorTestHost.video(app, "clip.mp4")
        val intent = EditorRoute.EditorBuilder(app).setFilePath(video.path).setResultKey("scene")
            .setMaxDuration(3000).buildMediaIntent()
        val activity = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).setup().get()
        val editView = activity.findViewById<SceneEditView>(R.id.edit_view)!!
        // Gives the scene view a 320 x 480 size with no surface behind it.
        editView.attachSurface(null, 320, 480)
        // The strip's player appears once the video is loaded.
        EditorTestHost.waitMain { activity.trimmingFragment.trimmingView.player != null }
        val player = activity.mediaFragment.player
        val playIcon = activity.findViewById<android.view.View>(R.id.iv_play)!!

        // a tap on the preview flips playback (the trimming strip starts it once loaded), a second
        // tap flips it back; the play icon shows while paused
        EditorTestHost.waitMain { activity.trimmingFragment.trimmingView.initialized }
        // Read after the strip has set up, since it may already have started playback. If playing
        // is true, the first tap pauses and shows the icon, and the second plays and hides it.
        val playing = player.isPlaying()
        editView.performClick()
        EditorTestHost.waitMain { player.isPlaying() != playing }
        assertEquals(!playing, player.isPlaying())
        assertEquals(if (playing) android.view.View.VISIBLE else android.view.View.GONE, playIcon.visibility)
        editView.performClick()
        EditorTestHost.waitMain { player.isPlaying() == playing }
        assertEquals(playing, player.isPlaying())
        assertEquals(if (playing) android.view.View.GONE else android.view.View.VISIBLE, playIcon.visibility)

        // the seek bar moved by the user
        activity.mediaFragment.onProgressChanged(activity.mediaFragment.seekBar, 1200, true)
        assertEquals(1200, player.getCurrentPosition())
    }

    @Test
    fun withoutAPathTheEditorSaysSoAndStillHandsBackWhatDoneGivesIt() {
        val app = EditorTestHost.setUp()
        // No file path is set.
        val intent = EditorRoute.EditorBuilder(app).setResultKey("scene").buildMediaIntent()
        val activity = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).setup().get()
        // The error reaches the test through the host's toast hook.
        assertEquals(listOf(activity.getString(R.string.editor_init_error)), EditorTestHost.toasts)

        // what the done button does with the exported scene
        activity.returnResult("{}")
        assertEquals("{}", shadowOf(activity).resultIntent.getStringExtra("scene"))
    }

    @Test
    fun theTextToolOfAVideoStaysEditableWhenTheSystemRecreatesTheScreen() {
        val app = EditorTestHost.setUp()
        val video = EditorTestHost.video(app, "clip.mp4")
        val intent = EditorRoute.EditorBuilder(app).setFilePath(video.path).setResultKey("scene").buildMediaIntent()
        val controller = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).setup()

        // recreate destroys the activity and builds a new one, with the fragment manager restoring
        // its fragments.
        controller.recreate()
        val texts = controller.get().supportFragmentManager.fragments.filterIsInstance<com.bytedance.heycan.editor.text.TextEditorFragment>()
        // isNotEmpty is needed because all is true on an empty list.
        assertTrue(texts.isNotEmpty() && texts.all { it.editable })
    }
}
