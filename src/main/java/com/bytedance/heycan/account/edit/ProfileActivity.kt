/*
 * Shows and edits the user's profile by drawing the view model's avatar, nickname and summary into
 * a data-bound layout. Taps open either the gallery, after a storage-permission check, or an edit
 * dialog. The view model's loading, saveResult and errorEvent LiveData drive a loading dialog, a
 * success toast with a rebind, and reported error toasts. A permission request keeps its callback
 * in a field until the system answers with request code 10011, and finishing always returns
 * RESULT_OK.
 */
package com.bytedance.heycan.account.edit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.binding.ProfileEditBinding
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.setNavigationBarColor
import com.bytedance.heycan.ui.util.setStatusBarColor
import com.bytedance.heycan.ui.util.setTransparentStatusBar
import com.bytedance.heycan.ui.util.statusBarHeight
import com.bytedance.heycan.util.report.ReportManager

class ProfileActivity : BaseActivity() {
    private lateinit var binding: ProfileEditBinding
    /**
     * Reassigned each time showEditDialog runs; the saveResult observer dismisses whichever dialog
     * was shown last.
     */
    lateinit var editDialog: EditProfileDialog
    var loadingDialog: Dialog? = null

    val viewModel by lazy {
        ViewModelProvider(this).get(ProfileEditViewModel::class.java)
    }

    /**
     * Holds the callback of the latest permission request until onRequestPermissionsResult hands
     * it the result.
     */
    private var permissionCallback: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarColor(Color.TRANSPARENT)
        setNavigationBarColor(Color.WHITE)
        setTransparentStatusBar()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_layout)
        binding.setProfile(viewModel)
        binding.lifecycleOwner = this
        // Runs before bindViews, which reads viewModel.profile at once to fill the views.
        viewModel.initAccount(this)
        bindViews(binding)
    }

    private fun bindViews(binding: ProfileEditBinding) {
        // With the close extra set to true, the finish button replaces the close icon; both end in
        // finish and so in RESULT_OK.
        if (intent.getBooleanExtra("close", false)) {
            binding.btnFinish.show()
            binding.btnFinish.setOnClickListener {
                finish()
            }

            binding.ivClose.hide()
        }

        binding.ivClose.setOnClickListener {
            finish()
        }

        bindProfile(binding, viewModel.profile)

        binding.logoImage.setOnClickListener {
            showAvatarPicker()
        }

        binding.changeLogoText.setOnClickListener {
            showAvatarPicker()
        }

        // Type 0 is the nickname edit and type 1 the summary edit, each seeded with the current
        // value.
        binding.tvNickReal.setOnClickListener {
            showEditDialog(0, viewModel.profile.nickName)
        }

        binding.tvSummaryReal.setOnClickListener {
            showEditDialog(1, viewModel.profile.summary)
        }

        (binding.profileRootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = statusBarHeight()

        // The dialog is built on the first emission and reused. It is shown only when loading
        // turns true while hidden, and dismissed only when loading turns false while visible, so
        // repeated equal values change nothing.
        viewModel.loading.observe(this) {
            if (loadingDialog == null) {
                loadingDialog = AccountDependencies.instance.createLoadingDialog(this, null)
            }
            if (it && loadingDialog?.isShowing == false) {
                loadingDialog?.show()
            } else if (!it && loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        }

        viewModel.saveResult.observe(this) {
            // Only a successful save rebinds the views; the edit dialog is dismissed either way.
            if (it) {
                AccountDependencies.instance.toast(this, resources.getString(R.string.profile_modify_success))
                bindProfile(binding, viewModel.profile)
            }
            editDialog.dismiss()
        }

        viewModel.errorEvent.observe(this) {
            AccountDependencies.instance.toast(this, it.first)
            // Every error toast is also reported as error_toast_popup, with error type other and
            // the message as content.
            ReportManager.onEvent(
                "error_toast_popup",
                mapOf("content" to it.first, "error_type" to "other"),
                this
            )
        }
    }

    fun showAvatarPicker() {
        requestStoragePermission {
            if (it == PackageManager.PERMISSION_GRANTED) {
                AccountDependencies.instance.galleryRouter(this, "clip_path_key")
            } else {
                AccountDependencies.instance.showPermissionDialog(Manifest.permission.READ_EXTERNAL_STORAGE, this@ProfileActivity)
            }
        }
    }

    fun bindProfile(binding: ProfileEditBinding, profile: ProfileModel) {
        Glide.with(binding.logoImage).load(profile.avatarUrl).into(binding.logoImage)
        binding.tvNickReal.text = profile.nickName
        // An empty summary shows the summary_hint string instead of blank text.
        binding.tvSummaryReal.text = profile.summary.ifEmpty { resources.getString(R.string.summary_hint) }
    }

    fun showEditDialog(type: Int, text: String) {
        editDialog = EditProfileDialog(this, type, text, viewModel)
        editDialog.show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Rebinds from the view model's current profile; the new intent's extras are not read.
        bindProfile(binding, viewModel.profile)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 10011) {
            // An empty results array, as when the request is interrupted, counts as denied.
            val result = if (grantResults.isNotEmpty()) grantResults[0] else PackageManager.PERMISSION_DENIED
            permissionCallback?.invoke(result)
        }
    }

    private fun requestStoragePermission(callback: (Int) -> Unit) {
        // Granted permission calls back at once; otherwise the callback waits in
        // permissionCallback for the system's answer.
        if (hasStoragePermission() == PackageManager.PERMISSION_GRANTED) {
            callback(PackageManager.PERMISSION_GRANTED)
        } else {
            permissionCallback = callback
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                10011
            )
        }
    }

    private fun hasStoragePermission(): Int {
        // Before API 23 (M) permissions are granted at install time, so the check reports granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            PackageManager.PERMISSION_GRANTED
        }
    }

    companion object {}

    override fun onRestart() {
        super.onRestart()

        // Only the avatar is reloaded here; nickname and summary keep their bound text.
        val current = viewModel.profile.avatarUrl

        Glide.with(binding.logoImage).load(current).into(binding.logoImage)
    }

    override fun finish() {
        // Every exit, including the close icon and the finish button, reports RESULT_OK to the
        // caller.
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}
