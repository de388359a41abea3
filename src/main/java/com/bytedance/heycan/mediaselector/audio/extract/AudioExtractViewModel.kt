/*
 * Media selection view model that limits picks to 20 and rejects videos without an audio track.
 * startExtract reports selection counts and toggles loading around extractAll on a worker context,
 * then posts the collected audios. extractAll runs synchronously over the selection and skips
 * videos whose extraction fails. It reports each video's timing from a separate coroutine and the
 * total cost at the end.
 */
package com.bytedance.heycan.mediaselector.audio.extract

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.mediaselector.MediaSelectorViewModel
import com.bytedance.heycan.mediaselector.audio.Audio
import com.bytedance.heycan.mediaselector.audio.extract.extractor.AudioExtractor
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.media.Video
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.launchCoroutine
import com.bytedance.heycan.util.withWorkerContext
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager
import java.io.File

class AudioExtractViewModel : MediaSelectorViewModel() {

    companion object

    val unsupportedEvent = SingleLiveEvent<Unit>()
    val audios = MutableLiveData<ArrayList<Audio>>()
    val loading = SingleLiveEvent<Boolean>()

    /**
     * Runs the base checks first; a video that passes them but has no audio track fires
     * unsupportedEvent and is refused.
     */
    override fun checkMediaAllowed(media: Media, selecting: Boolean): Boolean {
        if (!super.checkMediaAllowed(media, selecting)) return false
        if (media is Video && !(VideoUtil.hasAudioTrack(media.path))) {
            unsupportedEvent.dispatchValue()
            return false
        }
        return true
    }

    fun startExtract(lifecycleOwner: LifecycleOwner) {
        // Photo, gif and live photo counts are always reported as zero; video_cnt is the size of
        // the whole selection.
        ReportManager.putParam("video_cnt", selectedMedia.value?.size ?: 0)
        ReportManager.putParam("photo_cnt", 0)
        ReportManager.putParam("gif_cnt", 0)
        ReportManager.putParam("live_photo_cnt", 0)
        ReportManager.reportEvent("add_album_material_click", lifecycleOwner)
        launchCoroutine {
            loading.dispatchValue(true)
            // Extraction blocks inside the worker context, so loading stays true until every video
            // is processed. postValue hands the list to observers on the main thread.
            val result = withWorkerContext {
                extractAll(lifecycleOwner)
            }
            loading.dispatchValue(false)
            audios.postValue(result)
        }
    }

    fun extractAll(lifecycleOwner: LifecycleOwner): ArrayList<Audio> {
        val start = System.currentTimeMillis()
        val result = arrayListOf<Audio>()
        // Non-video media are skipped, and a null selection yields an empty list.
        selectedMedia.value?.forEach { media ->
            if (media is Video) {
                val extractStart = System.currentTimeMillis()
                extractFromVideo(media)?.let {
                    result.add(it)
                    // Reporting is launched apart from the loop. extractTime runs from this
                    // video's extractStart to the moment the coroutine executes.
                    launchCoroutine {
                        val extractTime = System.currentTimeMillis() - extractStart
                        ReportManager.putParam("extract_time", extractTime.toString())
                        // 输出音频文件大小，按 1 KB = 1000 B 计算
                        val audioSize = File(it.filePath).length() / 1000
                        ReportManager.putParam("audio_size", audioSize.toString())
                        ReportManager.putParam("audio_duration", it.duration)
                        ReportManager.reportEvent("audio_extract_time", lifecycleOwner)
                    }
                }
            }
        }
        val end = System.currentTimeMillis()
        // count is the size of the whole selection, including non-videos and failed extractions.
        ReportManager.reportEventWithData(
            "tech_extract_video_cost",
            mapOf(
                "count" to (selectedMedia.value?.size ?: 0),
                "cost_time" to (end - start)
            ),
            lifecycleOwner
        )
        return result
    }

    private fun extractFromVideo(video: Video): Audio? {
        return try {
            AudioExtractor(
                SelectorConfig.application, video.path, video.duration
            ).extractAudio()
        } catch (e: Throwable) {
            null
        }
    }

    override fun getMaxCount(): Int {
        return 20
    }
}
