/*
 * Builds the template's lm-video element through the behavior registry, gives it a URL, and checks
 * that the view it renders is the app's LynxVideo with its TextureVideoView pointed at that URL.
 */
package com.bytedance.heycan.lynx.widget

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.lynx.LynxTestHost
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.heycan.ui.view.TextureVideoView
import com.lm.components.lynx.behavior.BehaviorRegistry
import com.lm.components.lynx.view.videodocker.LynxCommonVideo
import com.zenlafen.tasm.behavior.LynxContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LynxVideoTest {

    @Test
    fun theTemplatesVideoElementPlaysInTheAppsPlayer() {
        val app = RuntimeEnvironment.getApplication()
        LynxTestHost(app)
        LynxInitializer.initLynx()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val context = LynxContext(activity, "heycan://lynxview?channel=feed&bundle=template.js")
        // single fails unless exactly one registered behavior is named lm-video.
        val element = BehaviorRegistry.getBehaviors().single { it.name == "lm-video" }.createUI(context) as LynxCommonVideo

        element.initialize()
        element.setUrl("https://media.example/clip.mp4")
        // The view is read only after onPropsUpdated, once initialize and setUrl have run.
        element.onPropsUpdated()

        val view = element.view
        assertTrue(view is LynxVideo)
        assertEquals("https://media.example/clip.mp4", view.findViewById<TextureVideoView>(R.id.video_view)!!.videoPath)
    }
}
