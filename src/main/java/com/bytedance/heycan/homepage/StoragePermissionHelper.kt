package com.bytedance.heycan.homepage

import android.Manifest
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.ui.util.BaseActivity

/**
 * After the storage permission was refused, explains it through the host's permission dialog.
 */
object StoragePermissionHelper {
    fun requestStoragePermission(activity: BaseActivity) {
        HomepageConfig.showPermissionDialog(Manifest.permission.READ_EXTERNAL_STORAGE, activity) { }
    }
}
