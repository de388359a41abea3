package com.bytedance.heycan.publish.presenter

/**
 * Each with-method returns a PublishPresenter rather than a builder, so options cannot be chained.
 */
interface PublishBuilder {

    /**
     * 使用默认配置
     */
    fun withDefaults(): PublishPresenter

    /**
     * 设置channelCount类型
     */
    fun withType(channelCount: Int): PublishPresenter

    /**
     * 设置视频标题
     * @param videoPath 显示标题
     * @param audioPath 生成的封面标题
     */
    fun withTitles(videoPath: String, audioPath: String): PublishPresenter

    /**
     * 设置视频裁切
     * @param toGif 是否开启裁切
     * @param clipType 裁切框的样式
     */
    fun withClip(toGif: Boolean, clipType: Int): PublishPresenter
}
