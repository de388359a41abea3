/*
 * Opens the system package installer for a downloaded APK file. install builds an ACTION_VIEW
 * intent through buildInstallIntent, which picks a file Uri or a content Uri by API level, and
 * addNewTaskFlag then adds the new-task flag before the intent is started.
 */
package com.lemon.upgrade

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object ApkInstaller {
    /**
     * 去安装应用
     * @param context 上下文
     * @param file 文件
     */
    fun install(context: Context, file: File) {
        // The new-task flag is always requested, so a context that is not an Activity, such as the
        // application, can start the installer.
        val intent: Intent = buildInstallIntent(context, file, ".install.provider", true)
        context.startActivity(intent)
    }

    /**
     * 构建安装意图
     * @param context 上下文
     * @param file 文件
     * @param postfix 后缀
     * @param isNewTask 是否需要添加新task标识
     */
    private fun buildInstallIntent(context: Context, file: File, postfix: String, isNewTask: Boolean): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val data: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(file)
        } else {
            // Assigning flags replaces any earlier ones. From API 24 a file Uri may not be handed
            // to another app, so the installer gets temporary read access to a content Uri
            // instead.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // This must match a FileProvider authority the app declares, which is the package name
            // followed by ".install.provider"; otherwise getUriForFile throws.
            val authority: String = context.packageName.toString() + postfix
            FileProvider.getUriForFile(context, authority, file)
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        return addNewTaskFlag(intent, isNewTask)
    }

    private fun addNewTaskFlag(intent: Intent, isNewTask: Boolean): Intent {
        return if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else intent
    }

}
