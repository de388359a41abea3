/*
 * Runs the avatar crop screen. It reads a source image path from the intent and makes a resized
 * JPEG copy in the view model's temp directory, which AvatarCropView then shows. On confirm, it
 * reads the crop fractions from the view into an AvatarCropData and hands them to the view model.
 * The view model's loadingState drives a loading dialog, and its resultEvent either ends the
 * screen with RESULT_OK or shows an error toast and reports it. Binding must be set before
 * observeData and initView run, since both use it.
 */
package com.bytedance.heycan.account.edit.avatar

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bytedance.heycan.R
import com.bytedance.heycan.account.binding.AvatarCropBinding
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.setNavigationBarColor
import com.bytedance.heycan.ui.util.setStatusBarColor
import com.bytedance.heycan.ui.util.setTranslucentStatusBar
import com.bytedance.heycan.util.FileNameHelper
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.report.ReportManager
import java.io.File

class AvatarCropActivity : BaseActivity() {

    /**
     * Built in initView with only the path, then replaced on each confirm by a copy carrying the
     * view's crop values; the path survives because copy leaves it unchanged.
     */
    lateinit var editData: AvatarCropData
    lateinit var binding: AvatarCropBinding
    /**
     * Created on the first loadingState emission, then reused for every later show and dismiss.
     */
    var loadingDialog: Dialog? = null
    private lateinit var filePath: String

    /**
     * Scoped to this activity through ViewModelProvider, so the same view model comes back after a
     * configuration change.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(AvatarCropViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(this, Color.BLACK)
        setNavigationBarColor(this, Color.BLACK)
        setTranslucentStatusBar(this)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_avator_crop_layout)
        binding.setAvatar(viewModel)
        binding.lifecycleOwner = this
        viewModel.initAccount(this)
        observeData()
        initView()
    }

    private fun observeData() {
        viewModel.loadingState.observe(this, Observer { isLoading ->
            if (loadingDialog == null) {
                loadingDialog = AccountDependencies.instance.createLoadingDialog.invoke(this, null)
            }
            // The isShowing checks make repeated true or false emissions do nothing, instead of
            // showing or dismissing twice.
            if (isLoading && loadingDialog?.isShowing == false) {
                loadingDialog?.show()
            }
            if (!isLoading && loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        })
        viewModel.resultEvent.observe(this, Observer { result ->
            if (result.first) {
                AccountDependencies.instance.toast.invoke(
                    this,
                    resources.getString(R.string.profile_modify_success)
                )
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                val errorTip = result.second ?: resources.getString(R.string.profile_modify_error)
                AccountDependencies.instance.toast.invoke(
                    this,
                    errorTip
                )
                ReportManager.reportEventWithData(
                    "error_toast_popup",
                    mapOf(
                        "content" to errorTip,
                        "error_type" to "avatar_upload_fail"
                    ), owner = this
                )
            }
        })
    }

    private fun initView() {
        // A missing extra throws here, so the screen cannot run without a source path.
        filePath = intent.getStringExtra("clip_path_key")
            ?: throw IllegalArgumentException("filePath empty")
        val clipFileName = "${viewModel.getTempDirectory(this)}/${
            FileNameHelper.getFileName(
                filePath
            )
        }.jpg"
        // An existing file with this name is reused, so reopening the crop for the same source
        // skips the resize.
        if (!File(clipFileName).exists()) {
            ImageUtils.resizeImage(
                this,
                filePath,
                clipFileName,
                1280
            )
        }

        editData = AvatarCropData(path = clipFileName)

        // If decoding returns null, the crop view gets no bitmap and stays empty.
        val bitmap = BitmapFactory.decodeFile(clipFileName)
        bitmap?.let {
            binding.cropView.setImageBitmap(bitmap)
        }

        binding.apply {
            confirmButton.setOnClickListener {
                // The values reflect the view's drag and zoom state at the moment of the click.
                val avatarCropData = cropView.getBitmapParams()
                editData = editData.copy(
                    height = avatarCropData.height,
                    width = avatarCropData.width,
                    translateLUX = avatarCropData.translateLUX,
                    translateLUY = avatarCropData.translateLUY,
                    translateRDX = avatarCropData.translateRDX,
                    translateRDY = avatarCropData.translateRDY
                )
                viewModel.cropAndSaveAvatar(this@AvatarCropActivity, editData, cropView)
            }

            cancelButton.setOnClickListener {
                // Finishing without setResult leaves the result as RESULT_CANCELED.
                finish()
            }
        }
    }

    companion object
}
