/*
 * Offers an initialize entry point whose empty body leaves the Application unused.
 */
package com.bytedance.heycan.developer.config

import android.app.Application

/**
 * 开发者环境初始化 Hook
 */
object DeveloperInitHook {
    fun initialize(application: Application) {
    }
}
