package com.bytedance.heycan.editor

import android.app.Activity
import android.graphics.BitmapFactory
import com.bytedance.dreamworks.SceneEditView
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
        EditorTestHost.setUp()
    }

    @After
    fun tearDown() {
        EditorTestHost.tearDown()
    }

    @Test
    fun finishReturnsTheSceneWithTheAdjustParamsAndWritesTheThumbnail() {
        val app = EditorTestHost.setUp()
        val picture = EditorTestHost.image(app, "photo.png", 120, 80)
        val thumb = File(app.cacheDir, "thumb.png")
        val intent = EditorRoute.EditorBuilder(app)
            .setFilePath(picture.path)
            .setResultKey("scene")
            .setThumbPath(thumb.path)
            .buildMediaIntent()
        val activity = Robolectric.buildActivity(MediaEditorActivity::class.java, intent).setup().get()
        val editView = activity.findViewById<SceneEditView>(R.id.edit_view)!!
        editView.attachSurface(null, 320, 480)
        EditorTestHost.waitMain { activity.mediaFragment.cropView.cropRect.width() > 0f }

        activity.findViewById<android.view.View>(R.id.done)!!.performClick()
        EditorTestHost.waitMain { thumb.exists() }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val scene = JSONObject(shadowOf(activity).resultIntent.getStringExtra("scene")!!)
        assertTrue(scene.getJSONObject("extParams").has("adjustParam"))
        assertNotNull(BitmapFactory.decodeFile(thumb.path))
    }
}
