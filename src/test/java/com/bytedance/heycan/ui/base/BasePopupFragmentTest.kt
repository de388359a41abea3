/*
 * Checks that a BasePopupFragment shown in an activity adds a container view and the fragment and
 * brings its content to full opacity. A back press dismisses it once and removes the container.
 * When cancelable is false, the popup stays and the activity does not finish.
 */
package com.bytedance.heycan.ui.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class LoadingPopup : BasePopupFragment() {
    /**
     * A minimal subclass that only supplies the layout, so everything tested comes from the base
     * class.
     */
    override val layoutResId = R.layout.layout_loading
}

@RunWith(RobolectricTestRunner::class)
class BasePopupFragmentTest {

    @Test
    fun showsOverTheScreenAndGoesOnBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val popup = LoadingPopup()
        var dismissed = 0
        popup.onDismissListener = { dismissed++ }

        popup.showIn(activity)
        // Idling a second of main-looper time lets the show transaction and any animation finish
        // before isAdded and alpha are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNotNull(activity.findViewById<View>(R.id.fragment_container_layout))
        assertTrue(popup.isAdded)
        assertEquals(1f, popup.contentView!!.alpha)

        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, dismissed)
        assertTrue(!popup.isAdded)
        assertNull(activity.findViewById<View>(R.id.fragment_container_layout))
    }

    @Test
    fun aPopupThatCannotBeCancelledStaysOnBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val popup = LoadingPopup().apply { cancelable = false }
        popup.showIn(activity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(popup.isAdded)
        assertTrue(!activity.isFinishing)
    }
}
