/*
 * Holds back the launch of another activity until one runtime permission is granted. onCreate
 * reads the permission name and target component from the launching intent and finishes at once if
 * either is missing. Otherwise it asks requestPermission for a result: a grant starts the target,
 * and a denial passes the key to LynxConfig's dialog. The result comes straight away when the
 * permission is already held, or later through onRequestPermissionsResult via the stored callback.
 * The activity finishes in both cases.
 */
package com.bytedance.heycan.lynx.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.ui.util.BaseActivity

/**
 * Activity，用于在跳转到目标页面前申请所需权限
 */
class LynxPermissionCheckingActivity : BaseActivity() {

  companion object PermissionActivityCompanion

  /**
   * 权限申请回调
   */
  private var resultCallback: ((result: Int) -> Unit)? = null

  private var permissionKey: String? = null

  private var targetComponent: ComponentName? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Zero animation resources suppress the enter transition, and the finish override does the
    // same on exit, so this screen opens and closes without animation.
    overridePendingTransition(0, 0)
    permissionKey = intent?.getStringExtra("permission_key")
    targetComponent = intent?.getParcelableExtra("component")

    // A missing component also fails this check, because the safe call then yields null.
    if (permissionKey == null || targetComponent?.className == null) {
      finish()
      return
    }
    requestPermission {
      if (it == PackageManager.PERMISSION_GRANTED) {
        val targetIntent = Intent()
        targetIntent.component = targetComponent
        // Every extra of the launching intent is copied across, so the target receives the same
        // data it would have received if launched directly.
        targetIntent.putExtras(intent)
        startActivity(targetIntent)
      } else {
        LynxConfig.showPermissionDialog(permissionKey!!, this) {}
      }
      finish()
    }

  }

  /**
   * 请求权限
   */
  private fun requestPermission(callback: (result: Int) -> Unit) {

    if (permissionState() == PackageManager.PERMISSION_GRANTED) {
      // An already granted permission skips the system prompt.
      callback.invoke(PackageManager.PERMISSION_GRANTED)
      return
    }
    // onRequestPermissionsResult invokes this stored callback later, and the shared request code
    // ties the reply to this request.
    resultCallback = callback
    ActivityCompat.requestPermissions(this, arrayOf(permissionKey ?: ""), 10011)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == 10011) {
      // An empty grantResults array, which Android returns when the request is interrupted, is
      // treated as a denial.
      resultCallback?.invoke(grantResults.firstOrNull() ?: PackageManager.PERMISSION_DENIED)
    }
  }

  /**
   * 获取权限状态
   */
  private fun permissionState(): Int {
    // Below API 23, permissions are granted at install time, so they are always reported as
    // granted.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ContextCompat.checkSelfPermission(this, permissionKey ?: "")
    } else {
      PackageManager.PERMISSION_GRANTED
    }
  }

  override fun finish() {
    super.finish()
    overridePendingTransition(0, 0)
  }

  override fun isSwipeBackEnabled(): Boolean = false
}
