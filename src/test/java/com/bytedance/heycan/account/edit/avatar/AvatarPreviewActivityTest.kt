/*
 * Checks the avatar preview in its two modes. Opened without a url, it shows the change button;
 * with storage granted, that button hands clip_path_key to the gallery router and finishes the
 * screen. Opened with a url extra, it hides the button.
 */
package com.bytedance.heycan.account.edit.avatar

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvatarPreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun ownAvatarOffersTheChangeThroughTheGalleryAndAGivenUrlIsOnlyShown() {
        val opened = mutableListOf<String>()
        // The gallery router only records the key it is given.
        AccountDependencies.init(app).withGalleryRouter { _: Context, key: String -> opened.add(key) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        val own = Robolectric.buildActivity(AvatarPreviewActivity::class.java).setup().get()
        val change = own.findViewById<View>(R.id.btn)!!
        assertEquals(View.VISIBLE, change.visibility)
        change.performClick()
        assertEquals(listOf("clip_path_key"), opened)
        assertTrue(own.isFinishing)

        // A url extra, here pointing at no real file, is enough to hide the button.
        val preview = Robolectric.buildActivity(AvatarPreviewActivity::class.java,
            Intent(app, AvatarPreviewActivity::class.java).putExtra("url", "file:///none.png")).setup().get()
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        assertEquals(View.INVISIBLE, preview.findViewById<View>(R.id.btn)!!.visibility)
    }
}
