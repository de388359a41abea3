package com.lm.components.lynx.contract

import androidx.lifecycle.LifecycleOwner

/**
 * 可见性回调
 */
interface VisibilityOwner : LifecycleOwner {

    /**
     * 页面显示/隐藏
     * @param visible true 显示, false 隐藏
     */
    fun onVisibilityChanged(visible: Boolean)
}
