/*
 * Checks that SceneEditView holds work given to runOnRenderThread until attachSurface and
 * setRenderingEnabled(true) have run, and then runs it, here loading the scene JSON. Export,
 * drawing and JSON calls then act on that scene. After destroy the view holds no elements, and
 * resume still leaves hasRelease false.
 */
package com.bytedance.dreamworks

import android.graphics.RectF
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SceneEditViewTest {

    @Test
    fun theViewRunsItsSceneOnceTheSurfaceIsThere() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Dreamworks.init(activity.application)
        val view = SceneEditView(activity, null)
        activity.setContentView(view)
        val json = Timeline().apply {
            tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = MediaFixtures.png(20, 10) }) })
        }.toJson().toString()

        var loaded = false
        view.runOnRenderThread {
            view.loadScene(json, false, true)
            loaded = true
        }
        // The block is still waiting because no surface has been attached yet.
        assertEquals(false, loaded)
        // what the texture view's surface callback does
        view.attachSurface(null, 300, 200)
        view.setRenderingEnabled(true)
        assertTrue(loaded)
        assertTrue(view.activated)
        assertEquals(1, view.findElements(ImageClip::class.java).size)

        view.setExportRect(RectF(0f, 0f, 100f, 100f))
        // The drawing bitmap follows the export rect's 100-pixel width, not the 300x200 surface.
        assertEquals(100, view.getDrawingBitmap(false)!!.width)
        assertTrue(view.toJson().contains("\"type\":\"image\""))
        // the scene goes, the editor stays for the next one
        view.destroy()
        assertEquals(0, view.findElements(ImageClip::class.java).size)
        view.resume()
        assertEquals(false, view.hasRelease)
    }
}
