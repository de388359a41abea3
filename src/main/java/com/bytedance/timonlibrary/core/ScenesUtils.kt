package com.bytedance.timonlibrary.core

import android.app.Application
import android.os.SystemClock

object ScenesUtils {
    /**
     * Whether the user has agreed to the privacy policy, as the app's referee tells.
     */
    var sceneProvider: (() -> Boolean)? = null
        private set

    // 基础判断方法
    private var basicJudge: (() -> Boolean)? = null

    // 青少年判断方法
    private var minorJudge: (() -> Boolean)? = null

    // 判断应用是否处于前后台，需要在Application发起
    private var appState: AppState? = null

    /**
     * Must be called before isForeground and getForegroundDuration can report real values; until
     * then both fall back.
     */
    fun init(application: Application) {
        appState = AppState(application)
    }

    /**
     * 注册场景判断提供者
     */
    fun setSceneProvider(provider: () -> Boolean) {
        sceneProvider = provider
    }

    /**
     * 调用已注册的基础判断方法，未注册时返回false
     */
    fun isBasicScene(): Boolean {
        basicJudge?.let { return it() }
        TimonLogger.info("ScenesUtils", "未注册基础判断方法")
        return false
    }

    /**
     * 调用已注册的青少年判断方法，未注册时返回false
     */
    fun isMinor(): Boolean {
        minorJudge?.let { return it() }
        TimonLogger.info("ScenesUtils", "未注册青少年判断方法")
        return false
    }

    /**
     * 获取前后台情况
     */
    fun isForeground(): Boolean {
        val state = appState
        // Before init the state is unknown, so this logs an error and returns true: callers treat
        // unknown as foreground.
        return if (state != null) {
            state.isForeground
        } else {
            TimonLogger.error("ScenesUtils", "不能判断应用前后台情况")
            true
        }
    }

    fun isBackground(): Boolean = !isForeground()

    /**
     * Time since the app went to the background, in ms; 0 while it is in front or before init.
     */
    fun getBackgroundDuration(): Long {
        val state = appState
        return if (state == null || state.isForeground) 0 else SystemClock.elapsedRealtime() - state.backgroundTime
    }

    /**
     * 获取前后台时长
     * @return 前/后台时长 单位:毫秒
     */
    fun getForegroundDuration(): Long {
        val state = appState
        // A foregroundTime of 0 counts as unset and gives 0. Otherwise the result is the time
        // since that mark, e.g. 5000 - 2000 = 3000 ms.
        return if (state == null || state.foregroundTime == 0L) 0 else SystemClock.elapsedRealtime() - state.foregroundTime
    }
}
