/*
 * Publishes app-state properties to the rule engine. init stamps the launch time and registers six
 * named getters with Ruler. Each getter is a lambda that reads ScenesUtils or the clock only when
 * it is invoked, so values reflect state at query time rather than at init.
 */
package com.bytedance.timonlibrary.appstate

import android.os.SystemClock
import com.bytedance.rule.Ruler
import com.bytedance.rule.func.PropertyGetter
import com.bytedance.timonlibrary.core.ScenesUtils

object AppStateMonitor {

    private var enabled = true
    private var launchElapsedTime = 0L
    private var startElapsedTime = 0L

    fun init() {
        // This stamp is the base for cold_launch_duration, and it is taken before that getter
        // exists.
        launchElapsedTime = SystemClock.elapsedRealtime()
        startElapsedTime = SystemClock.elapsedRealtime()

        // 已同意隐私协议
        val hasAgreedPrivacyGetter = PropertyGetter("has_agreed_privacy", Boolean::class.java) { ScenesUtils.sceneProvider?.invoke() ?: false }
        Ruler.registerGetter(hasAgreedPrivacyGetter)

        // 是否是基础模式
        val isBasicModeGetter = PropertyGetter("is_basic_mode", Boolean::class.java) { ScenesUtils.isBasicScene() }
        Ruler.registerGetter(isBasicModeGetter)

        // 放在后台
        val appStatusGetter = PropertyGetter("app_status", String::class.java) {
            if (ScenesUtils.isBackground()) "background" else "foreground"
        }
        Ruler.registerGetter(appStatusGetter)

        // 冷启动耗时
        val coldLaunchDurationGetter = PropertyGetter("cold_launch_duration", Long::class.java) { SystemClock.elapsedRealtime() - launchElapsedTime }
        Ruler.registerGetter(coldLaunchDurationGetter)

        // 属于青少年模式用户
        val isMinorUserGetter = PropertyGetter("is_teen_mode", Boolean::class.java) { ScenesUtils.isMinor() }
        Ruler.registerGetter(isMinorUserGetter)

        // 从进后台到现在已经过多久
        val enterBackgroundInterval = PropertyGetter("enter_background_duration", Long::class.java) { ScenesUtils.getBackgroundDuration() }
        Ruler.registerGetter(enterBackgroundInterval)
    }

}
