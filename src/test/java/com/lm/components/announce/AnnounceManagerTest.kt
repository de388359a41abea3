/*
 * Checks AnnounceManager's permission announcements and navigation: two permission groups are
 * registered and only camera is granted. checkPermissions must return the items in the order
 * given, with shown false for storage and true for camera. It then checks that startAnnounce opens
 * AnnounceActivity and that openAppSettings opens this app's details screen. The builder chain has
 * to end in start before any of these checks run.
 */
package com.lm.components.announce

import android.Manifest
import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.lm.components.announce.b.AnnounceDisplay
import com.lm.components.announce.b.EventCallback
import com.lm.components.announce.c.AnnounceInfo
import com.lm.components.announce.view.AnnounceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnounceManagerTest {

    @Test
    fun permissionGroupsCarryTheirStateAndTheScreenAndSettingsOpen() {
        val app = RuntimeEnvironment.getApplication()
        val logs = mutableListOf<String>()
        val storage = AnnounceInfo(Manifest.permission_group.STORAGE, "external_storage", "Storage", "Saves your work", "warn")
        val camera = AnnounceInfo(Manifest.permission_group.CAMERA, "camera", "Camera", "Takes photos", "warn")
        AnnounceManager.init(app)
            .items(listOf(storage, camera))
            .permissionCheck(true)
            .announceCallback(object : AnnounceDisplay {
                // The display callback does nothing, so these checks rest only on the returned
                // items, the log and the started intents.
                override fun show(context: Context, item: AnnounceInfo) {}
            })
            .log(object : EventCallback {
                override fun onEvent(tag: String, msg: String) { logs += msg }
            })
            .start()
        // Granted after start but before checkPermissions, so the check sees camera as granted and
        // storage as not.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val checked = AnnounceManager.checkPermissions()
        assertFalse(checked[0].shown)
        assertTrue(checked[1].shown)
        // Counts every message logged through the callback from start and from the check together,
        // so one extra log line anywhere on that path breaks this.
        assertEquals(2, logs.size)
        // The status bar color must equal the yxanc_bg color from the library's resources.
        assertEquals(app.getColor(com.bytedance.heycan.R.color.yxanc_bg), AnnounceManager.statusBarColor)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AnnounceManager.startAnnounce(activity)
        // Robolectric records started activities rather than launching them; the next recorded one
        // must target AnnounceActivity.
        assertEquals(AnnounceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        AnnounceManager.openAppSettings(activity)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent names the app through a package: URI built from its package name.
        assertEquals("package:" + app.packageName, settings.data.toString())
    }
}
