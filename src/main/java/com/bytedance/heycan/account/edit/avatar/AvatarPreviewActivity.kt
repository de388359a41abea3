/*
 * Shows an avatar full-screen as a square the width of the screen. Without a "url" extra, it loads
 * the signed-in user's current avatar and shows a button; after storage permission is granted,
 * that button opens the gallery and closes this screen. With a url, it shows that image and hides
 * the button. Permission requests are split across two calls: requestStoragePermission stores the
 * callback, and onRequestPermissionsResult later invokes it.
 */
package com.bytedance.heycan.account.edit.avatar

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.setActionBarVisible
import com.bytedance.heycan.ui.util.setStatusBarColor
import com.bytedance.heycan.ui.util.setStatusBarMode
import com.bytedance.heycan.ui.util.setStatusBarTranslucent
import com.bytedance.heycan.ui.util.setWindowBackgroundTransparent
import com.bytedance.heycan.util.DisplayUtil
import com.bytedance.sdk.account.impl.BDAccountDelegateInner

/**
 * 头像预览
 */
class AvatarPreviewActivity : BaseActivity() {

    private lateinit var imageView: ImageView
    private lateinit var actionButton: View

    /**
     * Holds the pending callback between the permission request and its result. It is set only
     * when permission was not already granted, and it is never cleared.
     */
    private var permissionCallback: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStatusBarMode(true)
        this.setStatusBarTranslucent(true)
        this.setStatusBarColor(
            ResourcesCompat.getColor(resources, R.color.profile_change_avatar_black, null)
        )
        this.setActionBarVisible(0)
        this.setWindowBackgroundTransparent()
        setContentView(R.layout.activity_avatar_preview_layout)
        imageView = findViewById(R.id.img)!!
        // 设置宽高一致，为屏幕宽度
        val realWidth = DisplayUtil.getScreenWidth(this)
        imageView.layoutParams.width = realWidth
        imageView.layoutParams.height = realWidth
        // Consumes taps on the image so they do not reach root, whose tap listener closes the
        // screen.
        imageView.setOnClickListener(NoOpClickListener)
        actionButton = findViewById(R.id.btn)!!
        val root = findViewById<View>(R.id.root)!!
        root.setOnClickListener { finish() }
        // A null or empty url selects own-avatar mode, the only mode in which the action button is
        // shown.
        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            val account = BDAccountDelegateInner.instance(this)
            // 默认头像
            val avatarUrl = account.getAvatarUrl()
            Glide.with(this).load(avatarUrl).into(imageView)
            // 设置按钮点击
            actionButton.setOnClickListener {
                this.requestStoragePermission {
                    when (it) {
                        PackageManager.PERMISSION_GRANTED -> {
                            // The screen finishes right after starting the gallery route, so it
                            // does not stay behind the picker.
                            AccountDependencies.instance.galleryRouter.invoke(this, "clip_path_key")
                            finish()
                        }
                        else ->
                            AccountDependencies.instance.showPermissionDialog.invoke(
                                Manifest.permission.READ_EXTERNAL_STORAGE, this
                            )
                    }
                }
            }
            actionButton.show()
        } else {
            Glide.with(this).load(url).into(imageView)
            actionButton.hide()
        }
    }

    /**
     * When permission is already granted, the callback runs synchronously. Otherwise it runs later
     * from onRequestPermissionsResult, whose request code 10011 must stay equal to the one used
     * here.
     */
    fun requestStoragePermission(callback: ((Int) -> Unit)) {
        val permissionState = checkStoragePermission()
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            callback(permissionState)
        } else {
            this.permissionCallback = callback
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                10011
            )
        }
    }

    private fun checkStoragePermission(): Int {
        // Below API 23, runtime permissions do not exist, so storage access is treated as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10011 -> {
                // 请求被中断时 grantResults 为空
                if (grantResults.isNotEmpty()) {
                    // Only one permission is requested, so the first result decides which branch
                    // the callback takes.
                    permissionCallback?.invoke(grantResults[0])
                }
            }
        }
    }

    /**
     * Swipe-back is turned off, so this screen is left by tapping the background or by the button
     * flow.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * Empty listener whose only role is to make the image consume taps.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }
}
