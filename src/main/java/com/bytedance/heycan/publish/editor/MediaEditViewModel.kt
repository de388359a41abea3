/*
 * Base editor state shared by the media-type view models: it holds the bound media, its title and
 * tags as LiveData, and one-shot events the view observes. bind() must come first, since setText,
 * setTags and accumulateDuration write through to media and leave it untouched while it is null.
 * start() stamps the time that accumulateDuration() later adds to the media's duration.
 */
package com.bytedance.heycan.publish.editor

import android.graphics.RectF
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil

/**
 * 媒体编辑中通用的ViewModel
 */
abstract class MediaEditViewModel<T : Media> : ViewModel() {

    /**
     * 是否当前页面是列表中最后一个
     */
    var isLast = MutableLiveData<Boolean>()

    /**
     * 文字的数据流
     */
    val text = MutableLiveData<String>()

    /**
     * 标签列表
     */
    val tagsLiveData = MutableLiveData<List<String>>()
    /**
     * Plain list filled by setTagList(); unlike tagsLiveData it is never copied onto media.
     */
    val tags = mutableListOf<String>()

    /**
     * 是否已加载，默认未加载的
     */
    var isLoaded = false

    /**
     * 确认事件，分发给对应的View
     */
    val confirmEvent = SingleLiveEvent<Boolean>()

    /**
     * 重置事件，分发给对应的View
     */
    val resetEvent = SingleLiveEvent<Unit>()

    /**
     * 开始事件，分发给对应的View
     */
    val startEvent = SingleLiveEvent<Unit>()

    /**
     * 点击事件，分发给对应的View
     */
    val clickEvent = SingleLiveEvent<Unit>()

    var media: T? = null

    /**
     * 开始计时的时间，用于累计停留时长
     */
    private var startTime = 0L

    open fun bind(isLast: MutableLiveData<Boolean>, media: Media?) {
        this.isLast = isLast
        // Unchecked cast: a Media of another subtype is accepted here without error.
        this.media = media as T?
        media?.let {
            tagsLiveData.postValue(it.tags)
        }
    }

    fun confirm() {
        confirmEvent.dispatchValue(true)
    }

    fun setText(text: String) {
        this.text.value = text
        // The LiveData keeps the raw text, while the media title is trimmed.
        media?.title = text.trim()
    }

    fun setTags(newTags: java.util.ArrayList<String>?) {
        newTags?.let {
            tagsLiveData.value = it
            media?.tags = it
        }
    }

    fun setTagList(data: List<String>) {
        tags.clear()
        tags.addAll(data)
    }

    fun reset() {
        resetEvent.dispatchValue()
    }

    fun start() {
        startTime = System.currentTimeMillis()
        startEvent.dispatchValue()
    }

    fun accumulateDuration() {
        media?.let {
            // Adds the milliseconds elapsed since the last start(), so each start and accumulate
            // pair counts once.
            it.duration = it.duration + System.currentTimeMillis() - startTime
        }
    }

    fun click() {
        val curTime = System.currentTimeMillis()
        // Ignores clicks within 600 ms of the last accepted one; lastClickTime lives in the
        // companion, so every instance shares the same window.
        if (curTime - lastClickTime > 600) {
            lastClickTime = curTime
            clickEvent.dispatchValue()
        }
    }

    companion object {
        private var lastClickTime = 0L
    }

    /**
     * Fits the source aspect ratio inside a vw by vh view and centres it: a 1000x500 source in a
     * 400x400 view gives 400x200, placed from (0,100) to (400,300).
     */
    fun computeRect(filePath: String, vw: Float, vh: Float): RectF {
        val size = if (MimeTypes.isVideo(filePath)) {
            VideoUtil.getVideoSize(filePath)
        } else {
            ImageUtils.getImageSize(filePath)
        }
        val sw = size.width.toFloat()
        val sh = size.height.toFloat()
        val w = if ((sh * vw / sw) > vh) {
            sw * vh / sh
        } else {
            vw
        }
        val h = if ((sh * vw / sw) > vh) {
            vh
        } else {
            sh * vw / sw
        }
        val x = (vw - w) / 2
        val y = (vh - h) / 2
        return RectF(x, y, x + w, y + h)
    }
}
