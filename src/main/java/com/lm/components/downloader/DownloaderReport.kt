package com.lm.components.downloader

/**
 * init sends wsp_core_init_step through this after setup finishes.
 */
interface DownloaderReport {

    /**
     * @param eventName      事件名
     * @param extraValueMap  事件额外数据
     */
    fun reportEvent(eventName: String, extraValueMap: Map<String, String>?)
}
