package com.bytedance.heycan.publish.presenter

import com.bytedance.dreamworks.timeline.Timeline

/**
 * 发布辅助类
 */
interface PublishPresenter {

    fun resume()

    /**
     * Writes [output] from [input] and [timeline]; pass null onProgress to skip progress reporting.
     */
    fun publish(
        input: String,
        output: String,
        timeline: Timeline?,
        onProgress: ((progress: Int) -> Unit)?,
        onResult: (success: Boolean) -> Unit
    )

    fun pause()

    fun cancel()
}
