/*
 * Loads a row of thumbnail frames across a video time range and reports them to a FrameListener.
 * When a playhead position is set, one extractor fills frames from that position to the end of the
 * range, and the other fills frames from the start of the range up to the position. If that
 * earlier part has more than ten frames, it is split into batches run one after another from a
 * task queue. Each frame goes to the listener on the main thread, then is cropped square and
 * collected, and the whole list is reported once the count reaches frameCount. A generation
 * counter, bumped by every loadFrames call, makes callbacks from older runs drop their frames.
 */
package com.bytedance.heycan.editor.trimming.thumbnail

import android.graphics.Bitmap
import android.util.Size
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.editor.trimming.TrimmingDimens
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.thread.MainThreadUtils
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

class ThumbnailLoader : FrameLoader {

    /**
     * Each entry is a time range, a frame count and the thumbnail index of its first frame;
     * entries are taken from the end, so the batch added last, nearest the position, runs first.
     */
    private val taskQueue = LinkedList<Triple<IntRange, Int, Int>>()

    private var forwardLoader: FrameExtractor? = null
    private var backwardLoader: FrameExtractor? = null

    override var listener: FrameListener? = null

    private var startTime: Long = 0L
    private var duration: Long = 0L
    private var frameCount: Int = 0
    private var frameHeight: Int = 0
    private var position: Long = 0L

    private var loadedCount = AtomicInteger()
    /**
     * Callbacks capture this value when their run starts and ignore results once it has moved on.
     */
    private var generation = 0
    private val thumbnails = ArrayList<Bitmap>()

    fun setVideoPath(videoPath: String): FrameLoader {
        // setVideoPath must run before loadFrames; until then both extractors are null and loading
        // does nothing.
        val size = calculateSize(videoPath, TrimmingDimens.frameSize)
        forwardLoader = EditorConfig.videoFrameExtractor(videoPath, size).also { loader ->
            loader?.setCompletionListener {

            }
        }
        backwardLoader = EditorConfig.videoFrameExtractor(videoPath, size).also { loader ->
            loader?.setCompletionListener {

            }
        }
        return this
    }

    override fun setRange(startTime: Long, duration: Long): FrameLoader {
        this.startTime = startTime
        this.duration = duration
        return this
    }

    override fun setFrameCount(frameCount: Int): FrameLoader {
        // A count of zero or less falls back to 10 frames.
        this.frameCount = if (frameCount <= 0) {
            10
        } else {
            frameCount
        }
        return this
    }

    /**
     * The step becomes the frame count, and loading restarts from scratch.
     */
    override fun onFrameProgress(frameStep: Int, frameHeight: Int, position: Long) {
        this.frameHeight = frameHeight
        this.position = position
        setFrameCount(frameStep)
            .loadFrames()
    }

    /**
     * Runs one queued batch on the backward extractor, numbering its frames from the batch offset;
     * its completion callback starts the next batch, so batches never overlap, and the chain stops
     * when the queue is empty or a newer generation exists.
     */
    private val taskRunner: Runnable by lazy { Runnable {
        if (taskQueue.isNotEmpty()) {
            val task = taskQueue.removeLast()
            Logger2.debug(TAG, "task = $task")
            val gen = generation
            var backwardIndex = task.third
            backwardLoader?.extractFrames(task.first, task.second, {
                // has a frame
                MainThreadUtils.runOnMainThread {
                    it.second?.takeIf { gen == generation }?.let { bitmap ->
                        Logger2.debug(TAG, "onThumbnail: backwardIndex = $backwardIndex")
                        onThumbnail(backwardIndex++, bitmap)
                    }
                }
            }, {
                // task done, retrieve next
                MainThreadUtils.runOnMainThread {
                    if (gen == generation) taskRunner.run()
                }
            })
        }
    } }

    /**
     * Centre crop to a square of the shorter side, e.g. 1920x1080 gives a 1080x1080 crop starting
     * at x = 960 - 540 = 420.
     */
    private fun cropSquare(bitmap: Bitmap): Bitmap {
        return if (bitmap.width >= bitmap.height) {
            Bitmap.createBitmap(
                bitmap,
                bitmap.width / 2 - bitmap.height / 2,
                0,
                bitmap.height,
                bitmap.height
            )
        } else {
            Bitmap.createBitmap(
                bitmap,
                0,
                bitmap.height / 2 - bitmap.width / 2,
                bitmap.width,
                bitmap.width
            )
        }
    }

    /**
     * Keeps the aspect ratio with the shorter side equal to frameSize, e.g. frameSize 100 on
     * 1920x1080 gives 177x100; a square video takes the else branch and gives frameSize x
     * frameSize.
     */
    private fun calculateSize(videoPath: String, frameSize: Int): Size {
        val videoSize = VideoUtil.getVideoSize(videoPath)
        return if (videoSize.width > videoSize.height) {
            val tw = frameSize * (videoSize.width.toFloat() / videoSize.height)
            Size(tw.toInt(), frameSize)
        } else {
            val th = frameSize * (videoSize.height.toFloat() / videoSize.width)
            Size(frameSize, th.toInt())
        }
    }

    override fun loadFrames(): FrameLoader {
        forwardLoader?.cancel()
        backwardLoader?.cancel()
        taskQueue.clear()
        val gen = ++generation
        thumbnails.clear()
        loadedCount.set(0)
        listener?.onSampleSize(frameCount)
        if (position > 0) {
            // Frames are split by time, e.g. startTime 0, duration 10000, position 4000 and 10
            // frames give forwardNum (10000 - 4000) * 10 / 10000 = 6 and backwardNum 4, so forward
            // indices start at 4.
            val forwardNum = ((startTime + duration - position) * frameCount / duration).toInt()
            val backwardNum = frameCount - forwardNum
            var forwardIndex = backwardNum
            var backwardIndex = 0
            Logger2.debug(TAG, "start: forwardNum = $forwardNum, forwardIndex = $forwardIndex")
            forwardLoader?.extractFrames(IntRange(position.toInt(), (startTime + duration).toInt()), forwardNum, {
                MainThreadUtils.runOnMainThread {
                    it.second?.takeIf { gen == generation }?.let { bitmap ->
                        onThumbnail(forwardIndex++, bitmap)
                    }
                }
            }, {})
            if (backwardNum > 10) {
                // split the frames before the position into batches of at most 10, loaded one after another
                taskQueue.clear()
                backwardLoader?.cancel()

                // Example: 25 backward frames give 3 batches of 9, 9 and 7 frames, at offsets 0, 9
                // and 18. Each batch spans (position - startTime) / 3 of time.
                val count = Math.ceil(backwardNum.toDouble() / 10).toInt()
                val timestep = ((position - startTime) / count).toInt()
                val frameCount = Math.ceil(backwardNum.toDouble() / count).toInt()
                var offset = 0
                var time = startTime
                for (n in count downTo 1) {
                    val endTime = startTime + (count - n + 1) * timestep
                    val framesNum = if (n > 1) {
                        frameCount
                    } else {
                        // The last batch takes the remainder, e.g. 25 - 2 * 9 = 7.
                        backwardNum - (count - 1) * frameCount
                    }
                    taskQueue.add(Triple(IntRange(time.toInt(), endTime.toInt()), framesNum, offset))
                    offset += framesNum
                    time = endTime
                }
                taskRunner.run()
            } else {
                backwardLoader?.extractFrames(IntRange(startTime.toInt(), position.toInt()), backwardNum, {
                    MainThreadUtils.runOnMainThread {
                        it.second?.takeIf { gen == generation }?.let { bitmap ->
                            Logger2.debug(TAG, "onThumbnail: index = $backwardIndex")
                            onThumbnail(backwardIndex++, bitmap)
                        }
                    }
                }, {})
            }
        } else {
            // Without a position, one forward pass covers the whole range, starting at index 0.
            var index = 0
            forwardLoader?.extractFrames(IntRange(startTime.toInt(), (startTime + duration).toInt()), frameCount, {
                MainThreadUtils.runOnMainThread {
                    it.second?.takeIf { gen == generation }?.let { bitmap ->
                        onThumbnail(index++, bitmap)
                    }
                }
            }, {})
        }
        return this
    }

    /**
     * The listener gets the uncropped bitmap at its index, but the collected list keeps cropped
     * bitmaps in arrival order, which can differ from index order when both extractors run.
     */
    fun onThumbnail(index: Int, bitmap: Bitmap) {
        listener?.onFrameReady(index, bitmap)
        val thumbnail = cropSquare(bitmap)
        thumbnails.add(thumbnail)
        val loadedNum = loadedCount.incrementAndGet()
        Logger2.debug(TAG, "loader3, onThumbnail: index = $index, loadedNum: $loadedNum, total:$frameCount")
        // Completion depends only on how many frames arrived, so frameCount must match what the
        // extractors deliver.
        if (loadedNum >= frameCount) {
            listener?.onFramesLoaded(thumbnails, startTime, duration)
        }
    }

    /**
     * Stops both extractors and drops pending batches so no further batch is started.
     */
    override fun release() {
        forwardLoader?.cancel()
        taskQueue.clear()
        backwardLoader?.cancel()
    }

    companion object {
        private const val TAG = "VideoFrameLoader3"
    }
}
