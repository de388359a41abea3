/*
 * Tests the profile editor against an in-process passport. It covers nickname and summary edits,
 * the rule checks that refuse a nickname, the avatar's storage-permission gate and a save the
 * passport refuses. setUp logs in a fresh account and fills AccountDependencies with recorders for
 * toasts, Lynx events and permission dialogs, so each test reads back what the screen showed and
 * sent. Every edit takes the same path: click a row, type in the edit dialog, confirm, then idle
 * the main looper so the save's callbacks have run before the asserts.
 */
package com.bytedance.heycan.account.edit

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import com.bytedance.heycan.R
import com.bytedance.heycan.account.AccountBinderMapper
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.edit.avatar.AvatarCropActivity
import com.bytedance.heycan.mediaselector.MediaSelectorActivity
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val toasts = mutableListOf<String>()
    private val events = mutableListOf<String>()
    private val permissionDialogs = mutableListOf<String>()
    /**
     * The logged-in passport account. Its name and description show what the screen actually
     * saved.
     */
    private lateinit var account: PassportServer.Account

    @Before
    fun setUp() {
        val passport = PassportServer.get()
        passport.sendCode("13600136000", 24)
        // The login uses the code the passport just issued for the same number.
        account = passport.smsLogin("13600136000", passport.lastCode("13600136000")).account
        // Each with-callback records into this test's lists, and the loading dialog is a plain
        // Dialog on the calling activity.
        AccountDependencies.init(app)
            .withToast { _, text -> toasts.add(text) }
            .withCreateLoadingDialog { activity, _ -> Dialog(activity) }
            .withPermissionDialog { permission: String, _: AppCompatActivity -> permissionDialogs.add(permission) }
            .withLynxEventSender { name, _ -> events.add(name) }
        // this area's mapper binds the screen
        mappers().set(null, arrayListOf<DataBinderMapper>(AccountBinderMapper()))
    }

    @After
    fun tearDown() {
        mappers().set(null, null)
    }

    /**
     * DataBindingUtil's static mapper list, opened by reflection for both setUp and tearDown.
     */
    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    /**
     * Changes the row's value through activity.editDialog, then idles the main looper so work
     * posted by the save is done when the caller asserts.
     */
    private fun edit(activity: ProfileActivity, row: Int, text: String) {
        activity.findViewById<TextView>(row)!!.performClick()
        activity.editDialog.findViewById<EditText>(R.id.editText)!!.setText(text)
        activity.editDialog.findViewById<TextView>(R.id.tvConfirm)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun nicknameIsCheckedThenSavedThroughThePassport() {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val nick = activity.findViewById<TextView>(R.id.tv_nick_real)!!
        // The nickname row starts with the account's name, and the summary row shows the hint
        // text.
        assertEquals(account.name, nick.text.toString())
        assertEquals(app.getString(R.string.summary_hint), activity.findViewById<TextView>(R.id.tv_summary_real)!!.text.toString())

        // a symbol is refused before the length; "ab" has a GB18030 length of 2, under 4
        val before = account.name
        // "a_b" fails the symbol check and "ab" fails the length check, each with its own toast
        // and in that order. Neither reaches the passport or sends an event.
        edit(activity, R.id.tv_nick_real, "a_b")
        edit(activity, R.id.tv_nick_real, "ab")
        assertEquals(listOf(app.getString(R.string.nick_name_illegal), app.getString(R.string.nick_name_char_count_illegal)), toasts)
        assertEquals(before, account.name)
        assertTrue(events.isEmpty())

        // Each of the two Chinese characters counts 2 in GB18030 and each letter counts 1, so the
        // length is 2+2+1+1 = 6. That is not under 4, so the nickname is saved.
        edit(activity, R.id.tv_nick_real, "小明ab")
        assertEquals("小明ab", account.name)
        assertEquals("小明ab", nick.text.toString())
        // A successful save toasts success, sends one userInformationChanged event and closes the
        // dialog.
        assertEquals(app.getString(R.string.profile_modify_success), toasts.last())
        assertEquals(listOf("userInformationChanged"), events)
        assertFalse(activity.editDialog.isShowing)
    }

    @Test
    fun summaryIsSavedAndTheAvatarOpensTheGalleryOnlyWithStoragePermission() {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The summary is saved to the account and shown in its row the same way as the nickname.
        edit(activity, R.id.tv_summary_real, "喜欢拍照")
        assertEquals("喜欢拍照", account.description)
        assertEquals("喜欢拍照", activity.findViewById<TextView>(R.id.tv_summary_real)!!.text.toString())

        activity.findViewById<TextView>(R.id.tv_change_logo)!!.performClick()
        // The first click requests storage, and the test answers with a denial. The screen then
        // shows the app's permission dialog for READ_EXTERNAL_STORAGE, and the request itself is
        // recorded as a started activity with the permission-request action.
        shadowOf(activity).lastRequestedPermission.let {
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionDialogs)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)

        // the start's gallery router opens the selector, which hands the picked image to the crop screen
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.findViewById<TextView>(R.id.tv_change_logo)!!.performClick()
        val selector = shadowOf(activity).nextStartedActivity
        assertEquals(MediaSelectorActivity::class.java.name, selector.component!!.className)
        // The selector's extras name the crop screen as the next step and the key for the picked
        // path. AvatarCropActivityTest reads the path under that same key.
        assertEquals(AvatarCropActivity::class.java.name, selector.getParcelableExtra<ComponentName>("class")!!.className)
        assertEquals("clip_path_key", selector.getStringExtra("paths_key"))
        // the selector closes once the crop is saved
        assertTrue(selector.getBooleanExtra("finish_when_back", false))
    }

    @Test
    fun aRefusedSaveShowsThePassportMessageAndKeepsTheOldText() {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val before = activity.findViewById<TextView>(R.id.tv_nick_real)!!.text.toString()
        // Logging out makes the passport refuse the save. Its message reaches the toast unchanged,
        // the row keeps the old nickname, the dialog still closes and no event is sent.
        PassportServer.get().logout()
        edit(activity, R.id.tv_nick_real, "小明ab")
        assertEquals(listOf("not logged in"), toasts)
        assertEquals(before, activity.findViewById<TextView>(R.id.tv_nick_real)!!.text.toString())
        assertFalse(activity.editDialog.isShowing)
        assertTrue(events.isEmpty())
    }
}
