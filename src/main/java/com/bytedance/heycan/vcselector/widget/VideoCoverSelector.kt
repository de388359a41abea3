/*
 * Pairs a SceneEditView preview with a CoverSliderView for picking a cover frame from a video.
 * loadVideo reads the video info on the render thread, then on the view's thread either builds a
 * VideoClip fitted into the preview or imports the given trim range. It then calls loadFrames,
 * which sets the extraction range and binds the slider. Slider scrolling seeks the player and
 * records coverTime. exportCover captures the preview inside clipRect, and the image comes back
 * through onImage to coverListener together with coverTime.
 */
package com.bytedance.heycan.vcselector.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.util.SizeF
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.Track
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.heycan.R
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.vcselector.CoverCallbacks
import com.bytedance.heycan.vcselector.loader.VideoFrameLoader
import com.bytedance.heycan.vcselector.model.VideoInfo
import kotlin.math.roundToInt

class VideoCoverSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defAttr: Int = 0) :
    RelativeLayout(context, attrs, defAttr) {

    var videoInfo: VideoInfo? = null
    var coverListener: CoverCallbacks.CaptureCallback? = null
    val frameExtractor = VideoFrameLoader()
    /**
     * Latest slider time and pixel offset, written by the slider callback; coverTime is reported
     * with the captured image.
     */
    var coverTime: Long = 0
    var coverOffset: Int = 0
    /**
     * Only the untrimmed branch of loadVideo sets this, so after a trimmed load it keeps its
     * initial empty value.
     */
    var clipRect: RectF = RectF()
    var trimRange: Timeline? = null
    var videoClip: VideoClip? = null

    val editView: SceneEditView
    val sliderView: CoverSliderView

    companion object {}

    init {
        inflate(context, R.layout.widget_cover_selector, this)
        editView = findViewById(R.id.edit_view)!!
        sliderView = findViewById(R.id.cover_slider)!!
        sliderView.sliderMoveListener = object : CoverCallbacks.ProgressCallback {
            override fun onUpdate(time: Long, offset: Float) {
                // Each slider update seeks the preview to the matching time so it shows the
                // candidate frame.
                editView.player.seekTo(time.toInt())
                coverTime = time
                coverOffset = offset.toInt()
            }

            override fun onScrollStateChanged(scrollState: Int) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reported only once scrolling settles; the cast requires the host context to
                    // be a FragmentActivity.
                    ReportManager.reportEvent("timeline_slide", context as FragmentActivity)
                }
            }
        }
    }

    fun loadVideo(path: String, seekTime: Int, trimRange: Timeline?) {
        // The video info is read on the render thread, and view setup is posted back through
        // editView.post, where measured sizes and view updates are used.
        editView.runOnRenderThread {
            videoInfo = frameExtractor.readVideoInfo(path)
            this@VideoCoverSelector.trimRange = trimRange
            editView.post {
                videoInfo?.run {

                    // If the preview is not measured yet, computeCropRect returns an all-zero
                    // rect.
                    val fittedRect = computeCropRect(path, SizeF(editView.measuredWidth.toFloat(), editView.measuredHeight.toFloat()))
                    if (trimRange == null) {

                        // The clip gets the fitted size at origin zero and is placed through its x
                        // and y at the fitted rect's top-left.
                        val cropRect = RectF(0f, 0f, fittedRect.width(), fittedRect.height())

                        val videoClip = VideoClip(editView, path, duration, Size(cropRect.width().roundToInt(), cropRect.height().roundToInt()))

                        // The decoder is prepared here only when the edit view is already
                        // activated.
                        if (editView.activated) {
                            videoClip.onAttach()
                            videoClip.prepareDecoder()
                        }


                        this@VideoCoverSelector.videoClip = videoClip

                        val clipRect = RectF(0f, 0f, cropRect.width(), cropRect.height())

                        videoClip.bounds = clipRect
                        videoClip.anchorPoint = PointF(0.5f, 0.5f)

                        videoClip.x = fittedRect.left
                        videoClip.y = fittedRect.top

                        // Playback ends at the full video duration in the untrimmed case.
                        editView.player.setEndPosition(duration)

                        editView.addTrack(Track(videoClip))

                        editView.setClipRect(fittedRect)

                        this@VideoCoverSelector.clipRect = fittedRect

                    } else {
                        // setup trim range
                        editView.importSceneFromWidget(trimRange, false)
                    }
                    // Runs in both branches; `this` is the loaded VideoInfo.
                    loadFrames(this, seekTime)
                    ReportManager.putParam("material_duration", duration, context as FragmentActivity)
                }
            }
        }
    }

    fun loadFrames(info: VideoInfo, seekTime: Int) {
        var startTime: Long = 0
        var duration = info.duration.toLong()
        // A trim range overrides the full video, e.g. begin 2000 and end 7000 give start 2000 and
        // duration 5000.
        trimRange?.run {
            startTime = begin.toLong()
            duration = (end - begin).toLong()
        }
        // prepare and setRange run before bind reads frameCount, and the listener is set before
        // extractFrames starts.
        frameExtractor.prepare(info.path).setRange(startTime, duration)
        sliderView.bind(startTime, duration, frameExtractor.frameCount, seekTime)
        frameExtractor.setListener(object : CoverCallbacks.FrameCallback {

            override fun onFrame(position: Int, bitmap: Bitmap?) {
                sliderView.setThumbnail(position, bitmap)
            }

            override fun onImage(bitmap: Bitmap?) {
                // Sends the image from exportCover with the slider time current at callback time.
                coverListener?.onCaptured(bitmap, coverTime.toInt())
            }

            override fun onComplete() {}

        }).extractFrames()
    }

    fun exportCover(listener: CoverCallbacks.CaptureCallback) {
        coverListener = listener
        // The float clip rect is truncated to integer pixels with toInt.
        frameExtractor.exportCover(editView, Rect(clipRect.left.toInt(), clipRect.top.toInt(), clipRect.right.toInt(), clipRect.bottom.toInt()))
    }

    fun seekTo(millis: Int) {
        // Zero resets the strip; other times are clamped by scrollToTime.
        if (millis == 0)
            sliderView.resetScroll()
        else
            sliderView.scrollToTime(millis)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        editView.prepare()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Extraction is released first, then the preview is stopped and released.
        frameExtractor.release()
        editView.stop()
        editView.release()
    }

    /**
     * Aspect-fits the media into the container and centers it. A 1920x1080 video in 1080x1920
     * gives height 607.5 and top 656.25. A 1080x2400 video overflows the height, so its width
     * becomes 864 and left becomes 108.
     */
    fun computeCropRect(path: String, containerSize: SizeF): RectF {
        // A zero-sized container returns an empty rect and skips reading the media size.
        if (containerSize.width == 0f || containerSize.height == 0f) {
            return RectF(0f, 0f, 0f, 0f)
        }

        // Video files take their size from VideoUtil, and other paths from ImageUtils.
        val imageSize = if (MimeTypes.isVideo(path)) {
            VideoUtil.getVideoSize(path)
        } else {
            ImageUtils.getImageSize(path)
        }

        val imgW = imageSize.width
        val imgH = imageSize.height

        val w = containerSize.width
        val h = containerSize.height

        // fit the width; if that makes it too tall, fit the height instead
        var newH: Float = imgH.toFloat() * w / imgW
        var newW: Float = w
        if (newH > h) {
            newW = imgW.toFloat() * h / imgH
            newH = h
        }

        val left = (w - newW) / 2
        val top = (h - newH) / 2
        return RectF(
            left, top, newW + left, newH + top
        )
    }

}
