/*
 * Tests the Timeline model on its own and as laid out by SceneEditor. The first test fills every
 * clip kind along with the timeline's ratio, range and extra params. It serialises the timeline to
 * JSON, adds a clip object of an unknown type, and parses the result back. The second test checks
 * where a square timeline, and an image in it, land on a wide surface.
 */
package com.bytedance.dreamworks.timeline

import android.graphics.RectF
import android.util.Size
import com.bytedance.dreamworks.MediaFixtures
import com.bytedance.dreamworks.SceneEditor
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.model.DWCreationTextTemplateData
import com.bytedance.dreamworks.model.EffectInfo
import com.bytedance.dreamworks.model.TextTemplateTitleData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimelineTest {

    @Test
    fun jsonRoundTripKeepsEveryClipKindAndSkipsUnknownOnes() {
        // The text data carries a nested resource list and a title rect, so the round trip covers
        // nested objects as well as flat fields.
        val text = DWCreationTextTemplateData(
            path = "/t", effectId = "e1", dependResourceParams = arrayListOf(EffectInfo("font", "r", "/f", "ttf")),
            textTemplateTitleData = arrayListOf(TextTemplateTitleData(0, "Hi", RectF(1f, 2f, 3f, 4f))), duration = 4.5
        )
        val timeline = Timeline().apply {
            ratio = 0.5f
            begin = 100
            end = 900
            extParams.put("k", "v")
            tracks.add(Track2().apply {
                clips.add(ImageClip2().also { it.path = "/a.png"; it.x = 0.25f; it.scaleX = 2f; it.rotation = 30f; it.visible = false })
                clips.add(VideoClip2().also { it.path = "/b.mp4"; it.startTimeMs = 500 })
            })
            tracks.add(Track2().apply {
                clips.add(GifClip2().also { it.path = "/c.gif" })
                clips.add(TextTemplateClip2().also { it.textData = text })
            })
        }
        val json = timeline.toJson()
        // A "sticker" clip is added only to the first track's JSON; the parsed timeline must drop
        // it, which is why its JSON equals the original's.
        json.getJSONArray("tracks").getJSONObject(0).getJSONArray("clips").put(JSONObject().put("type", "sticker"))

        // The edited JSON is printed and parsed again, so fromJson reads a fresh object built from
        // text.
        val back = Timeline().apply { fromJson(JSONObject(json.toString())) }
        assertEquals(timeline.toJson().toString(), back.toJson().toString())
        // Only the two known clip kinds of the first track come back, in their original order.
        assertEquals(listOf(ImageClip2::class, VideoClip2::class), back.tracks[0].clips.map { it::class })
        val backText = (back.tracks[1].clips[1] as TextTemplateClip2).textData!!
        assertEquals("Hi", backText.textTemplateTitleData.single().text)
        assertEquals(RectF(1f, 2f, 3f, 4f), backText.textTemplateTitleData.single().points)
        assertEquals("/f", backText.dependResourceParams.single().path)
    }

    @Test
    fun aTimelineIsLaidOutToTheSurface() {
        Dreamworks.init(RuntimeEnvironment.getApplication())
        val timeline = Timeline().apply {
            tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = MediaFixtures.png(100, 50); it.y = 0.25f }) })
        }
        // a square timeline on a wide 800x400 surface: a 400x400 area in the middle
        val scene = SceneEditor.create(timeline, Size(800, 400), false) as SceneEditor
        assertEquals(RectF(200f, 0f, 600f, 400f), scene.editBounds)
        // the 2:1 image fills the width of the area and sits a quarter of it below the centre
        val box = scene.findClips(ImageClip::class.java).single().getBoundingBox()!!
        // A 100x50 image scaled to the 400-pixel width of the area gets a height of 400 * 50 / 100
        // = 200.
        assertEquals(400f, box.width, 0.01f)
        assertEquals(200f, box.height, 0.01f)
        assertEquals(400f, box.center.x, 0.01f)
        // Centre x is 200 + 400 / 2 = 400; centre y is 400 / 2 + 0.25 * 400 = 300.
        assertEquals(300f, box.center.y, 0.01f)
        scene.release()
    }
}
