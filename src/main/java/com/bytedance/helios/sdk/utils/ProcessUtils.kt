package com.bytedance.helios.sdk.utils

import android.app.Application
import android.content.Context

object ProcessUtils {
    /** True when this process has the package's own name (no ":suffix"). */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val name = Application.getProcessName() ?: return true
        return name == context.packageName
    }
}
