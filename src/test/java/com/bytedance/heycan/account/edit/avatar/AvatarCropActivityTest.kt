/*
 * Tests the avatar crop screen end to end. A generated photo is cropped on confirm, uploaded
 * through the in-process passport and set as the account's avatar. A refused upload leaves the
 * screen open and shows the passport's message. setUp records toasts and events through
 * AccountDependencies and installs the account binding mapper. crop starts the screen on a file
 * path, presses confirm and polls until the activity finishes or a toast arrives.
 */
package com.bytedance.heycan.account.edit.avatar

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import com.bytedance.heycan.R
import com.bytedance.heycan.account.AccountBinderMapper
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AvatarCropActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val toasts = mutableListOf<String>()
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        AccountDependencies.init(app)
            .withToast { _, text -> toasts.add(text) }
            .withCreateLoadingDialog { activity, _ -> Dialog(activity) }
            .withLynxEventSender { name, _ -> events.add(name) }
        mappers().set(null, arrayListOf<DataBinderMapper>(AccountBinderMapper()))
    }

    @After
    fun tearDown() {
        mappers().set(null, null)
    }

    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    /** A picked photo: a 300x200 JPEG whose left half is red and right half blue. */
    private fun photo(): File {
        // Writes the image to the app's files dir as picked.jpg, replacing any earlier file of
        // that name.
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 200) bitmap.setPixel(x, y, if (x < 150) Color.RED else Color.BLUE)
        return File(app.filesDir, "picked.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
    }

    private fun crop(path: String): Activity {
        // The path goes in under clip_path_key, the same key the profile screen hands to the media
        // selector.
        val controller = Robolectric.buildActivity(AvatarCropActivity::class.java,
            Intent(app, AvatarCropActivity::class.java).putExtra("clip_path_key", path)).setup()
        controller.get().findViewById<View>(R.id.confirm)!!.performClick()
        val end = System.currentTimeMillis() + 10_000
        // The crop and upload finish asynchronously. The loop idles the main looper in 20 ms
        // slices and sleeps 10 ms, for up to 10 s, and stops at the first of finish or toast.
        while (!controller.get().isFinishing && toasts.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        return controller.get()
    }

    @Test
    fun theCircleIsCutOutAsAJpegUploadedAndSetAsTheAvatar() {
        val passport = PassportServer.get()
        passport.sendCode("13600136111", 24)
        val account = passport.smsLogin("13600136111", passport.lastCode("13600136111")).account

        val activity = crop(photo().absolutePath)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf(app.getString(R.string.profile_modify_success)), toasts)
        assertEquals(listOf("userInformationChanged"), events)

        // the avatar is the uploaded crop: a square JPEG of the image under the circle
        val stored = File(Uri.parse(account.avatarUrl).path!!)
        // avatarUrl is a file URI whose path is the stored upload. A JPEG begins with the bytes FF
        // D8, which the next two asserts check.
        val bytes = stored.readBytes()
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])
        val avatar = BitmapFactory.decodeFile(stored.path)
        // The circle's bounding box is square, so the decoded avatar has equal sides.
        assertEquals(avatar.width, avatar.height)
        // The crop is also left in filesDir/temp, under a name ending in _avatar.jpg.
        assertTrue(File(app.filesDir, "temp").listFiles()!!.any { it.name.endsWith("_avatar.jpg") })
    }

    @Test
    fun aRefusedUploadKeepsTheCropperOpenAndSaysWhy() {
        // Without a session the upload is refused. The loop in crop ends on the toast, the screen
        // stays open and no event is sent.
        PassportServer.get().logout()
        val activity = crop(photo().absolutePath)
        assertEquals(listOf("not logged in"), toasts)
        assertEquals(false, activity.isFinishing)
        assertTrue(events.isEmpty())
    }
}
