/*
 * Opens the developer screen with known ids and checks its menu. The install id is shown as a
 * subtitle, three entries copy their value to the clipboard, and close finishes the screen.
 * DeveloperEnvironment must be initialised before the launcher builds the intent and the activity
 * reads its values.
 */
package com.bytedance.heycan.developer

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.R
import com.bytedance.heycan.developer.config.DeveloperEnvironment
import com.bytedance.heycan.developer.launcher.DeveloperLauncher
import com.bytedance.heycan.ui.view.a.MenuItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeveloperActivityTest {

    /**
     * Collects every MenuItemView depth first. A MenuItemView is returned as itself, and its
     * children are not searched.
     */
    private fun items(view: View): List<MenuItemView> = when (view) {
        is MenuItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { items(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun copiesTheIdsOfThisInstall() {
        val app = RuntimeEnvironment.getApplication()
        DeveloperEnvironment.init(app, object : DeveloperEnvironment.EnvProvider {
            // Distinct values let each clipboard check below pin down one field.
            override val deviceIdLiveData = MutableLiveData("7001")
            override val installIdLiveData = MutableLiveData("8002")
            override val userId = "42"
            override val gitCommitHead = "abc1234"
        })
        val intent = DeveloperLauncher.createRequest(app).createIntent()
        val activity = Robolectric.buildActivity(DeveloperActivity::class.java, intent).setup().get()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Items are keyed by title; where two titles are equal, the last item found wins.
        val byTitle = items(activity.window.decorView).associateBy { it.title.toString() }
        assertEquals("8002", byTitle.getValue("Copy installId").subtitle.toString())
        for ((title, id) in listOf("Copy deviceId" to "7001", "Copy userId" to "42", "Git Commit Head" to "abc1234")) {
            byTitle.getValue(title).performClick()
            // Each click replaces the clip, so item 0 holds the value of the entry just clicked.
            assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text.toString())
        }

        activity.findViewById<View>(R.id.close)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
