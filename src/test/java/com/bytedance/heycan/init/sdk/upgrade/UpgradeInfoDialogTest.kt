/*
 * Robolectric tests of the upgrade dialog. show builds it with newInstance from a fixed title,
 * version and notes plus the three flags under test, adds it to a fresh activity and drains the
 * main looper so its view exists. An optional update shows the title and version, hides install,
 * and calls its listeners for the checkbox, sure and cancel in click order. A forced update
 * relabels cancel as Exit and hides the checkbox. It then moves from a download state, where
 * install cannot be tapped, to a tappable Install.
 */
package com.bytedance.heycan.init.sdk.upgrade

import android.view.View
import android.widget.Button
import android.widget.CheckBox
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
class UpgradeInfoDialogTest {

    private fun show(forceUpdate: Boolean, availableFile: Boolean, supportForceQuit: Boolean): UpgradeInfoDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The fourth argument, true, is the same in every test here.
        val dialog = UpgradeInfoDialog.newInstance("New version", "2.1.0", "Faster uploads", true,
            forceUpdate, availableFile, supportForceQuit)
        dialog.show(activity.supportFragmentManager, "upgradeDialog")
        ShadowLooper.idleMainLooper()
        return dialog
    }

    /**
     * Looks a view up in the dialog's own layout; the !! fails the test if the id is missing.
     */
    private fun UpgradeInfoDialog.view(id: Int): View = requireView().findViewById(id)!!

    @Test
    fun anOptionalUpdateOffersSureCancelAndDontShowAgain() {
        val dialog = show(forceUpdate = false, availableFile = false, supportForceQuit = false)
        val events = mutableListOf<String>()
        dialog.onSureListener = { events.add("sure") }
        dialog.onCancelListener = { events.add("cancel") }
        // Records the checkbox's new checked state as it is passed in.
        dialog.onCheckedListener = { events.add("checked $it") }

        assertEquals("New version", (dialog.view(R.id.tv_update_title) as TextView).text)
        assertTrue((dialog.view(R.id.tv_version_number) as TextView).text.endsWith("2.1.0"))
        // No file is available yet, so the install button stays hidden.
        assertEquals(View.GONE, dialog.view(R.id.btn_install).visibility)
        (dialog.view(R.id.notice_checkbox) as CheckBox).performClick()
        dialog.view(R.id.btn_update_sure).performClick()
        dialog.view(R.id.btn_update_cancel).performClick()

        // Each click reaches its listener once, in the order clicked.
        assertEquals(listOf("checked true", "sure", "cancel"), events)
    }

    @Test
    fun aForcedUpdateOffersOnlyExitAndShowsTheDownloadUntilReady() {
        val dialog = show(forceUpdate = true, availableFile = false, supportForceQuit = true)
        val cancel = dialog.view(R.id.btn_update_cancel) as Button
        assertEquals("Exit", cancel.text)
        assertEquals(View.GONE, dialog.view(R.id.notice_checkbox).visibility)

        dialog.showDownloadingState()
        val install = dialog.view(R.id.btn_install) as Button
        assertEquals(View.GONE, dialog.view(R.id.btn_update_sure).visibility)
        assertEquals(View.VISIBLE, install.visibility)
        // While downloading, install is shown in place of sure but cannot be tapped.
        assertFalse(install.isClickable)

        dialog.showInstallReady()
        assertTrue(install.isClickable)
        assertEquals("Install", install.text)

        // With a file already available the install button shows at once, and without force-quit
        // support there is no Exit button at all.
        val noExit = show(forceUpdate = true, availableFile = true, supportForceQuit = false)
        assertEquals(View.GONE, noExit.view(R.id.btn_update_cancel).visibility)
        assertEquals(View.VISIBLE, noExit.view(R.id.btn_install).visibility)
    }
}
