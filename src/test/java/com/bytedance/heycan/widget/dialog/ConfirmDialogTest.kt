/*
 * Checks ConfirmDialog. The builder's title and message appear in the dialog's own views, and the
 * confirm and cancel buttons carry their resource texts. Confirming runs the action once and
 * leaves the dialog showing. The default cancel button closes it after the exit animation. A
 * second test shows that with no message set, the message view is GONE.
 */
package com.bytedance.heycan.widget.dialog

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

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogTest {

    @Test
    fun showsItsOwnLayoutAndRunsTheConfirmAction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var confirmed = 0
        val dialog = ConfirmDialog.builder(activity)
            .setTitle("Delete draft?")
            .setMessage("It cannot be restored")
            .setConfirmButton(R.string.heycan_dialog_confirm) { confirmed++ }
            .build()
        dialog.show()

        assertTrue(dialog.isShowing)
        assertEquals("Delete draft?", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals("It cannot be restored", dialog.findViewById<TextView>(R.id.message)!!.text.toString())
        // "Confirm" and "Cancel" come from string resources, read in the test's default locale.
        // The cancel text is expected even though no cancel button was configured.
        assertEquals("Confirm", dialog.findViewById<TextView>(R.id.confirm)!!.text.toString())
        assertEquals("Cancel", dialog.findViewById<TextView>(R.id.cancel)!!.text.toString())

        dialog.findViewById<TextView>(R.id.confirm)!!.performClick()
        assertEquals(1, confirmed)
        // Confirm runs the action but does not dismiss the dialog.
        assertTrue(dialog.isShowing)

        // the default cancel button dismisses once the exit animation has run
        dialog.findViewById<TextView>(R.id.cancel)!!.performClick()
        // One second of main-looper time lets the exit animation finish, and the dialog is
        // dismissed only after it.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutMessageTheMessageViewIsGone() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Only a title is set: no message and no confirm action.
        val dialog = ConfirmDialog.builder(activity).setTitle("Log out?").build()
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.message)!!.visibility)
    }
}
