/*
 * Builds a SceneEditor from a timeline of one image track and one text template track. It then
 * checks the layout, moving a clip, adding and removing a track, drawing a frame, and copying the
 * scene through JSON into a second editor. Clips are found with findClips by element class, and
 * their bounding box centres are read in surface pixels. The copy gets a surface through
 * startRendering before applySceneJson loads the scene into it, and must carry over both the path
 * and the moved position.
 */
package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.dreamworks.model.DWCreationTextTemplateData
import com.bytedance.dreamworks.model.TextTemplateTitleData
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.TextTemplateClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SceneEditorTest {

    private fun image(width: Int, height: Int): String {
        val file = File.createTempFile("pic", ".png")
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun editsTracksAndClipsAndCarriesTheSceneThroughJson() {
        Dreamworks.init(RuntimeEnvironment.getApplication())
        val path = image(200, 100)
        val timeline = Timeline().apply {
            tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = path }) })
            val text = DWCreationTextTemplateData(textTemplateTitleData = arrayListOf(TextTemplateTitleData(0, "Hello")))
            tracks.add(Track2().apply { clips.add(TextTemplateClip2().also { it.textData = text }) })
        }
        // a square timeline on a 400x800 surface is laid out in the middle square
        val scene = SceneEditor.create(timeline, Size(400, 800), false) as SceneEditor
        assertEquals(RectF(0f, 200f, 400f, 600f), scene.editBounds)
        val clip = scene.findClips(ImageClip::class.java).single()
        assertEquals(1, scene.findClips(TextTemplateClip::class.java).size)
        // The image starts centred in the 400x400 edit bounds: x = 0 + 400 / 2 = 200, y = 200 +
        // 400 / 2 = 400.
        assertEquals(200f, clip.getBoundingBox()!!.center.x, 0.01f)
        assertEquals(400f, clip.getBoundingBox()!!.center.y, 0.01f)

        // Setting x to 100 moves the centre by 100 surface pixels, from 200 to 300.
        clip.x = 100f
        assertEquals(300f, clip.getBoundingBox()!!.center.x, 0.01f)

        val added = ImageClip(scene, image(10, 10))
        val track = Track(added)
        // The added track holds one new 10x10 image clip, so findClips counts two images until the
        // track is removed again.
        scene.addTrack(track)
        assertEquals(2, scene.findClips(ImageClip::class.java).size)
        scene.removeTrack(track)
        assertEquals(listOf(clip), scene.findClips(ImageClip::class.java))

        // With the preview rect equal to the edit bounds, the drawn frame is that 400x400 square.
        scene.applyPreviewRect(RectF(0f, 200f, 400f, 600f))
        val frame = scene.getDrawingBitmap()!!
        assertEquals(400, frame.width)
        assertEquals(400, frame.height)

        val copy = SceneEditor()
        copy.startRendering(null, 400, 800)
        copy.applySceneJson(scene.toSceneJson(), false, true)
        val copied = copy.findClips(ImageClip::class.java).single()
        assertEquals(path, copied.path)
        // The copy is laid out on the same 400x800 surface, so the moved centre comes back at 300.
        assertEquals(300f, copied.getBoundingBox()!!.center.x, 0.01f)
        assertEquals(1, copy.findClips(TextTemplateClip::class.java).size)
        scene.release()
        copy.release()
    }
}
