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
     * The audio trimmer, for audio of this channel count.
     */
    fun withType(channelCount: Int): PublishPresenter

    /**
     * The merger of a video and an audio file.
     * @param videoPath the video
     * @param audioPath the audio merged into it
     */
    fun withTitles(videoPath: String, audioPath: String): PublishPresenter

    /**
     * The sticker exporter.
     * @param toGif true exports an animated GIF, false a still image
     * @param clipType 裁切框的样式
     */
    fun withClip(toGif: Boolean, clipType: Int): PublishPresenter
}
