/*
 * Chooses where upgrade files live: the internal files directory on Android N and later, and the
 * app-specific external files directory before that. getUpgradeFile returns only the primary
 * "upgrade2" file, while getUpgradeFiles lists it ahead of the fallback "upgrade" file.
 */
package com.lemon.upgrade.storage

import android.content.Context
import android.os.Build
import java.io.File

object UpgradeFiles {

    fun getUpgradeFile(context: Context): File {
        return getPrimaryFile(context)
    }

    fun getUpgradeFiles(context: Context): List<File> {
        return listOf(
            getPrimaryFile(context), getFallbackFile(context)
        )
    }

    private fun getPrimaryFile(context: Context): File {
        return resolveFile(context, "upgrade2")
    }

    private fun getFallbackFile(context: Context): File {
        return resolveFile(context, "upgrade")
    }

    private fun resolveFile(context: Context, fileName: String): File {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File(context.filesDir, fileName)
        } else {
            // getExternalFilesDir can return null when storage is unavailable, and File with a
            // null parent then gives just the bare file name.
            File(context.getExternalFilesDir(""), fileName)
        }
    }

}
