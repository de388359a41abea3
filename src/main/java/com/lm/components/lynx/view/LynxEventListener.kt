package com.lm.components.lynx.view

import com.zenlafen.react.bridge.JavaOnlyArray

/**
 * LynxContainerView records params for the debug tool and then forwards them unchanged.
 */
interface LynxEventListener {
    fun onLynxEvent(eventName: String, params: JavaOnlyArray)

    /**
     * @param uri 包含 groupId cardId
     * @param channel，group
     * @param bundle，card
     * @param version，版本信息
     * @param filePath，存储路径
     * @param isCache，是否使用了缓存
     *
     */
    data class LynxTemplateData(
        val uri: String,
        val channel: String,
        val bundle: String,
        val version: Long,
        val filePath: String,
        val isCache: Boolean
    )
}
