/*
 * Checks BottomConfirmDialog. The builder sets the title and a confirm action, and the message
 * view stays hidden when no message was given. Confirming runs the action without closing the
 * dialog. A touch on the mask behind the content dismisses it once the main looper has advanced.
 */
package com.bytedance.heycan.widget.dialog

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BottomConfirmDialogTest {

    @Test
    fun confirmRunsItsActionAndATapOnTheMaskCancels() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed = 0
        val dialog = BottomConfirmDialog.builder(activity)
            .setTitle("Discard the edit?")
            .setConfirmButton(R.string.heycan_dialog_confirm) { confirmed++ }
            .build()
        dialog.show()
        assertEquals("Discard the edit?", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        // No setMessage call was made, so the message view is expected to be GONE.
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.message)!!.visibility)

        dialog.findViewById<TextView>(R.id.confirm)!!.performClick()
        assertEquals(1, confirmed)
        // The dialog stays open after confirm, so closing it is left to the action or the user.
        assertTrue(dialog.isShowing)

        // the mask behind the content counts as back
        val mask = dialog.window!!.decorView.findViewById<View>(R.id.mask)
        // A single ACTION_DOWN at (1, 1) is enough. No ACTION_UP is sent.
        mask!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Advances one second of looper time so the dismissal, which runs after the press, has
        // completed before isShowing is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
    }
}
