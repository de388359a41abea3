/*
 * Builds PublishPresenter objects for four kinds of export: a timeline rendered to video, a
 * timeline rendered to a GIF or a still image, a video merged with an audio track, and an audio
 * file trimmed to a range. The two timeline presenters extend EditorExporterBase, which keeps the
 * SceneRenderer created in publish so that resume, pause and cancel reach its exporter; before
 * publish runs, those calls do nothing. The merge presenter holds one VideoAudioMerger for its
 * whole life, while the trim presenter creates a new AudioTrimmer on each publish. Output size for
 * rendered exports comes from calculateSize, using the longer side of the input media.
 */
package com.bytedance.heycan.init.biz.publish

import android.graphics.Color
import android.os.SystemClock
import android.util.Size
import com.bytedance.dreamworks.SceneEditor
import com.bytedance.dreamworks.SceneRenderer
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.codec.media.VideoAudioMerger
import com.bytedance.heycan.codec.trim.AudioTrimmer
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.publish.presenter.PublishBuilder
import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.log.AppLogger as PublishLog
import com.bytedance.heycan.util.media.AudioUtil
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import kotlin.math.max
import kotlin.math.min

class PublishExporterFactory : PublishBuilder {
    /**
     * Holds the renderer of the latest publish call so the control methods can act on its
     * exporter. editor stays null until publish creates a renderer, and a later publish replaces
     * it.
     */
    abstract class EditorExporterBase: PublishPresenter {
        var editor: SceneRenderer? = null

        override fun resume() {
            editor?.exporter?.resume()
        }

        override fun pause() {
            editor?.exporter?.pause()
        }

        override fun cancel() {
            editor?.exporter?.cancel()
        }
    }

    /**
     * The longer axis keeps longSide and the other axis is scaled by ratio, then truncated. For
     * example, 1920 at ratio 1.778 gives 1920x1080, 1920 at 0.5 gives 960x1920, and ratio 1 gives
     * a square.
     */
    fun calculateSize(longSide: Int, ratio: Float): Size {
        return if (ratio > 1) {
            Size(longSide, (longSide / ratio).toInt())
        } else {
            Size((longSide * ratio).toInt(), longSide)
        }
    }

    override fun withDefaults(): PublishPresenter {

        return object : EditorExporterBase() {
            override fun publish(
                input: String,
                output: String,
                timeline: Timeline?,
                progress: ((progress: Int) -> Unit)?,
                callback: ((Boolean) -> Unit)
            ) {
                // Only the longer side of the input matters, not its orientation. For example, a
                // 1080x1920 input with ratio 1.778 gives max 1920 and an export of 1920x1080.
                val size = VideoUtil.getVideoSize(input)
                // With no timeline, nothing is exported and callback is not invoked.
                timeline ?: return
                SceneEditor.create(
                    timeline,
                    calculateSize(max(size.width, size.height), timeline.ratio),
                    false
                ).apply {
                    // Set before the export starts so that pause, resume and cancel from
                    // EditorExporterBase reach this renderer's exporter while it runs.
                    editor = this
                    prepare();
                    exporter.exportToVideo(
                        output,
                        onProgress = progress
                    ) { success ->
                        AppLogger.logDebug(
                            "PublishExporter",
                            "createVideoEditController: exportToVideoAsync = $success"
                        )
                        // callback runs before release on the renderer. editor still refers to
                        // that renderer afterwards.
                        callback.invoke(success)
                        release()
                    }
                }
            }
        }
    }

    override fun withClip(toGif: Boolean, fps: Int): PublishPresenter {
        return object : EditorExporterBase() {
            override fun publish(
                input: String,
                output: String,
                timeline: Timeline?,
                progress: ((progress: Int) -> Unit)?,
                callback: ((Boolean) -> Unit)
            ) {
                // A clip may be a video or a still image, so the MIME type of the path picks where
                // the size is read from. Only the longer side is used below.
                val size =
                    if (MimeTypes.isVideo(input)) VideoUtil.getVideoSize(
                        input
                    ) else ImageUtils.getImageSize(input)
                timeline ?: return
                SceneEditor.create(
                    timeline,
                    calculateSize(max(size.width, size.height), timeline.ratio),
                    false
                ).also {
                    editor = it
                    it.prepare();
                    // toGif exports an animated GIF at the given fps, passing Color.BLACK.
                    // Otherwise a single image is exported, passing the fixed value 4096.
                    if (toGif) {
                        it.exporter.exportToGif(
                            output,
                            fps,
                            Color.BLACK,
                            onProgress = progress
                        )
                        { success ->
                            AppLogger.logDebug(
                                "PublishExporter",
                                "createStickerEditorController: exportToGifAsync = $success"
                            )
                            callback.invoke(success)
                            it.release()
                        }
                    } else {
                        it.exporter.exportImage(
                            output,
                            4096
                        ) { bitmap ->
                            AppLogger.logDebug(
                                "PublishExporter",
                                "createStickerEditorController: exportToImageAsync = $bitmap"
                            )
                            // The image export reports no partial progress, so progress jumps to
                            // 100 and true is passed to callback once the image callback fires.
                            progress?.invoke(100)
                            callback.invoke(true)
                            it.release()
                        }
                    }
                }
            }
        }
    }

    /**
     * The paths to merge are fixed when this presenter is built. publish takes only output,
     * progress and callback from its own arguments and hands them to merge.
     */
    override fun withTitles(videoPath: String, audioPath: String): PublishPresenter {

        // A single merger serves every call on the returned object, so the control methods always
        // have a merger to forward to, before, during and after publish.
        val merger = VideoAudioMerger()
        return object : PublishPresenter {

            override fun resume() {
                merger.resume()
            }

            override fun pause() {
                merger.pause()
            }

            override fun cancel() {
                merger.cancel()
            }
            override fun publish(
                input: String,
                output: String,
                timeline: Timeline?,
                progress: ((progress: Int) -> Unit)?,
                callback: ((Boolean) -> Unit)
            ) {
                merger.merge(videoPath, audioPath, output, progress, callback)
            }
        }
    }

     /**
      * The trimmer is created inside publish and captured here. Control calls before the first
      * publish do nothing, and later ones act on the most recent trimmer.
      */
     override fun withType(channelCount: Int): PublishPresenter {
        var trimmer: AudioTrimmer? = null

        return object : PublishPresenter {

            override fun resume() {
                trimmer?.resume()
            }

            override fun pause() {
                trimmer?.pause()
            }

            override fun cancel() {
                trimmer?.cancel()
            }
            override fun publish(
                input: String,
                output: String,
                timeline: Timeline?,
                progress: ((progress: Int) -> Unit)?,
                callback: ((Boolean) -> Unit)
            ) {
                PublishLog.log(
                    "PublishExporter",
                    "start: channelCount = $channelCount"
                )
                // Start point for the elapsed-time line logged when trimming completes.
                val startTimeMs = SystemClock.uptimeMillis()
                // Without a timeline, trim from the start, at most 60 seconds
                val range = if (timeline != null) {
                    // Timeline begin and end are truncated to Int and used as the range bounds
                    // without conversion.
                    IntRange(timeline.begin.toInt(), timeline.end.toInt())
                } else {
                    // For example, a duration of 90000 gives 0..60000, and one of 45000 gives
                    // 0..45000.
                    val duration = AudioUtil.getDurationFromPath(input).toInt()
                    IntRange(0, min(duration, 60_000))
                }
                // The completion lambda passes the result to callback first and then logs the
                // elapsed time since startTimeMs.
                trimmer = AudioTrimmer(input, output, range,
                    {
                        progress?.invoke(it)
                    },
                    {
                        callback.invoke(it)
                        PublishLog.log(
                            "PublishExporter",
                            "process audio to audio, time: ${SystemClock.uptimeMillis() - startTimeMs}"
                        )
                    })
                // publish returns after starting the trim. Results reach the caller only through
                // the progress and completion lambdas above.
                trimmer?.trimInBackground()
            }
        }
    }

    companion object
}
