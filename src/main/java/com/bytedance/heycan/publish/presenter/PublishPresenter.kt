package com.bytedance.heycan.publish.presenter

import com.bytedance.dreamworks.timeline.Timeline

/**
 * 发布辅助类
 */
interface PublishPresenter {

    fun onStart()

    /**
     * Both callbacks are nullable; pass null to skip progress or result reporting.
     */
    fun publish(
        title: String,
        subtitle: String,
        timeline: Timeline,
        onProgress: ((progress: Int) -> Unit)?,
        onResult: ((success: Boolean) -> Unit)?
    )

    fun onPause()

    fun onResume()
}
