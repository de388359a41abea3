/*
 * Holds video editor state: playback commands go out as one-shot events, while position, progress
 * and playing mirror the player for the view. A cover frame is chosen by coverPosition.
 * loadCoverFrame() pulls that position back inside the trimmed range and grabs the frame.
 * saveCover() then writes the frame to app storage in a coroutine, and setCover() publishes its
 * path.
 */
package com.bytedance.heycan.publish.editor

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Video
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.heycan.util.bitmap.saveToFile
import com.bytedance.heycan.util.media.VideoUtil
import java.io.File
import kotlin.math.ceil

/**
 * 视频编辑中通用的ViewModel
 */
class VideoEditViewModel : MediaEditViewModel<Video>() {

    /**
     * 视频封面截图位置
     */
    var coverPosition: Int = 0

    /**
     * 播放事件，分发给对应的View
     */
    val playEvent = SingleLiveEvent<Unit>()

    /**
     * 暂停事件，分发给对应的View
     */
    val pauseEvent = SingleLiveEvent<Unit>()

    /**
     * 停止播放，分发给对应的View
     */
    val stopEvent = SingleLiveEvent<Unit>()

    /**
     * 获取封面的截图路径
     */
    val coverPathEvent = SingleLiveEvent<String>()

    /**
     * 视频播放位置，单位：毫秒
     */
    val position = MutableLiveData<Long>()

    /**
     * 视频总时长，单位：毫秒
     */
    val duration = MutableLiveData<Long>()

    /**
     * 视频是否正在播放
     */
    val playing = MutableLiveData<Boolean>()

    /**
     * 视频播放进度，单位：毫秒
     */
    val progress = MutableLiveData<Int>()

    /**
     * 视频封面截图存放路径
     */
    val coverPath = MutableLiveData<String>()

    /**
     * 视频封面截图是否加载中
     */
    val coverLoading = MutableLiveData<Boolean>(false)

    /**
     * 更新视频播放位置
     */
    fun updatePosition(position: Long) {
        this.position.value = position
        // The same millisecond position is also published as an Int for progress views.
        this.progress.value = position.toInt()
    }

    /**
     * 更新视频封面截图路径和位置
     */
    fun setCover(coverPath: String, coverPosition: Int) {
        this.coverPosition = coverPosition
        // postValue lets saveCover() call this from its coroutine; coverPosition changes at once,
        // while the path reaches observers later on the main thread.
        this.coverPath.postValue(coverPath)
    }

    /**
     * 停止播放，更新播放状态并分发停止事件
     */
    fun stop() {
        playing.value = false
        stopEvent.dispatchValue()
    }

    fun togglePlay() {
        // A null state counts as not playing, so the first toggle plays.
        if (playing.value == true) {
            pauseEvent.dispatchValue()
            playing.value = false
        } else {
            playEvent.dispatchValue()
            playing.value = true
        }
    }

    fun emitCover() {
        // Dispatches null when no media is bound.
        coverPathEvent.dispatchValue(media?.path)
    }

    fun formatTime(ms: Long?): String {
        ms?.let {
            // Rounds up to whole seconds, so 59001 ms shows 01:00.
            val second = ceil(it / 1000f).toInt()
            val restSecond = second % 60
            val minute = second / 60
            return String.format("%02d:%02d", minute, restSecond)
        }
        return "00:00"
    }

    /**
     * 更新视频封面截图
     */
    fun loadCoverFrame(videoPath: String, miniStart: Long, miniEnd: Long) {
        var bitmap: Bitmap? = null
        // Only a cover outside miniStart..miniEnd is clamped and grabbed again: position 500 with
        // miniStart 1000 moves to 1000, while an in-range cover leaves bitmap null and saves
        // nothing.
        if (coverPosition < miniStart) {
            coverPosition = miniStart.toInt()
            bitmap =
                VideoUtil.getFrameAt(videoPath, miniStart)
        } else if (coverPosition > miniEnd) {
            coverPosition = miniEnd.toInt()
            bitmap =
                VideoUtil.getFrameAt(videoPath, miniEnd)
        }
        bitmap?.let {
            saveCover(it, coverPosition)
        }
    }

    /**
     * 保存新的封面图并更新位置
     */
    private fun saveCover(bitmap: Bitmap?, position: Int) {
        val dirPath = PublishConfig.application.filesDir.absolutePath + "/upload_temp"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Named by media key, so each save for the same media targets the same file.
        val coverImagePath = "${dir.absolutePath}/${media?.key}_cover.jpg"
        CoroutineUtils.launchInScope {
            bitmap?.let {
                it.saveToFile(coverImagePath, true)
            }
            // Runs after saveToFile returns, in the same coroutine.
            setCover(coverImagePath, position)
        }
    }
}
