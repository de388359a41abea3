/*
 * Checks that ToastUtils shows its text in its own toast layout and shows nothing once the
 * activity is finishing.
 */
package com.bytedance.heycan.delegate

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastUtilsTest {

    @Test
    fun showsTheTextAndNothingOverAFinishingScreen() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ToastUtils.show(activity, "Saved")
        val toast = ShadowToast.getLatestToast()
        assertEquals("Saved", toast.view!!.findViewById<TextView>(R.id.toast_text)!!.text.toString())

        // Clearing the shadow's record means a null latest toast below shows that nothing new was
        // shown.
        ShadowToast.reset()
        activity.finish()
        ToastUtils.show(activity, "Gone")
        assertNull(ShadowToast.getLatestToast())
    }
}
