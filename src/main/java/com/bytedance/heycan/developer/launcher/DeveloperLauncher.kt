/*
 * Builds an Intent that opens DeveloperActivity. Callers get a DeveloperLaunchRequest from
 * createRequest, which wraps a DeveloperLauncher holding the context, and createIntent then uses
 * that context.
 */
package com.bytedance.heycan.developer.launcher

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.developer.DeveloperActivity

/**
 * 开发者界面启动器
 */
class DeveloperLauncher private constructor(val context: Context) {
    /**
     * 开发者界面启动请求，调用方创建 [DeveloperLaunchRequest] 并使用 [createIntent]
     * 获得 Intent 对象用于启动开发者界面。
     */
    class DeveloperLaunchRequest(context: Context) {
        /**
         * The constructor is private, so code outside this class can only reach a launcher through
         * this nested request class.
         */
        private val launcher = DeveloperLauncher(context)
        /**
         * 创建用于启动开发者界面的 Intent 对象。
         */
        fun createIntent(): Intent {
            return Intent(launcher.context, DeveloperActivity::class.java)
        }
    }

    /**
     * 开发者界面启动器的工厂。
     */
    companion object DeveloperLauncherFactory {
        /**
         * 构造开发者界面启动请求对象。
         */
        fun createRequest(context: Context): DeveloperLaunchRequest {
            return DeveloperLaunchRequest(context)
        }
    }
}
