/*
 * Lets the user pick a time range of a video, GIF or audio clip. A horizontal RecyclerView of
 * thumbnails or a waveform scrolls under a TrimmingSlider, and a play-head image is animated
 * across the selection while an IPlayer plays it. The call order is: initThumbnailList or
 * initWaveList, then loadVideo, loadGifFrames or loadWaves (these set mediaType and
 * totalDuration), then setupWithParam. setupWithParam wires the slider callbacks and applies the
 * first range. playStart and playDuration hold the selection in ms. Slider releases add an offset
 * to playStart, and list scrolls add scrolled pixels converted to ms through totalDuration /
 * totalInnerListWidth.
 */
package com.bytedance.heycan.editor.trimming.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.dreamworks.IPlayer
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.editor.effect.GifFrame
import com.bytedance.heycan.editor.effect.Wave2
import com.bytedance.heycan.editor.export.ExportCounter
import com.bytedance.heycan.editor.export.TrimmingParam
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.editor.trimming.ThumbnailAdapter
import com.bytedance.heycan.editor.trimming.TrimmingDimens.frameSize
import com.bytedance.heycan.editor.trimming.TrimmingDimens.handleWidth
import com.bytedance.heycan.editor.trimming.TrimmingDimens.playHeadOffset
import com.bytedance.heycan.editor.trimming.WaveAdapter
import com.bytedance.heycan.editor.trimming.thumbnail.FrameListener
import com.bytedance.heycan.editor.trimming.thumbnail.FrameLoader
import com.bytedance.heycan.editor.trimming.thumbnail.GifFrameLoader
import com.bytedance.heycan.editor.trimming.thumbnail.ThumbnailLoader
import com.bytedance.heycan.editor.view.WaveView
import com.bytedance.heycan.ui.dpToPx
import com.bytedance.heycan.util.launchInScope
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager

/**
 * Signature of the slider's in-drag callback. As used in setupWithParam, type 1 means the left
 * edge moved and 2 the right edge, and start is an offset that is added to playStart.
 */
typealias TrimMoveChangedUnit = (type: Int, leftPos: Float, rightPos: Float, start: Long, selectDuration: Long, isInOverTrimmingMode: Boolean) -> Unit

/**
 * Signature of the slider's release callback. start is added to playStart, duration replaces
 * playDuration, and selectChanged triggers a replay.
 */
typealias TrimMoveUpUnit = (start: Long, duration: Long, selectChanged: Boolean,overTrimmingMode: Boolean) -> Unit

class TrimmingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the RecyclerView that createInnerListView builds at runtime.
     */
    private val innerListContainer: ViewGroup
    /**
     * Assigned only by initThumbnailList or initWaveList. One of them must run before any scroll
     * helper is used.
     */
    lateinit var innerListView: RecyclerView
    /**
     * Assigned only by initThumbnailList. The frame listeners in loadVideo and loadGifFrames write
     * into it.
     */
    lateinit var adapter: ThumbnailAdapter
    lateinit var slider: TrimmingSlider
    lateinit var sliderLeftText: TextView
    lateinit var sliderRightText: TextView
    lateinit var playHead: ImageView
    private lateinit var progressBar: ProgressBar
    lateinit var tipsText: TextView
    /**
     * A copy of the play head's layout params, made once. setPlayHeadPos changes its margins and
     * reassigns it on every animation frame.
     */
    private lateinit var playHeadParams: FrameLayout.LayoutParams
    /**
     * Assigned only by initWaveList. loadWaves and scrollAudioWave use it.
     */
    lateinit var waveView: WaveView

    /**
     * Called with (playStart, playDuration) after the first setup, 200 ms after a release that
     * changed the selection, and whenever scrolling goes idle.
     */
    var onTrimmingCallback: ((Long, Long) -> Unit)? = null

    /**
     * Timing state for the thumbnail extraction report. onSampleSize resets it, and onFrameReady
     * adds the gap since the previous frame.
     */
    var lastFrameLoadTime = System.currentTimeMillis()
    var firstCost = 0L
    var extractCost = 0L
    var startTime = 0L
    var frameLoader: FrameLoader? = null
    var player: IPlayer? = null
    /**
     * Number of thumbnails spanning the whole duration at the current zoom. It is set by
     * calcFrameCount on release, and frameNum * frameSize gives the list width in
     * scrollToPlayStart.
     */
    var frameNum = 0
    /**
     * Read once from the slider on the first calcFrameCount call. Zero means not read yet.
     */
    private var visibleFrameCount = 0

    var totalDuration = 0L
    // start and length of the selected range, in ms
    var playStart = 0L
    /**
     * Kept in sync with the slider's selected range by setupWithParam and moveUpCallback.
     */
    var playDuration = 0L
    /**
     * Pixel width of the whole scrollable content. It is set by loadWaves, scrollAudioWave and
     * scrollToPlayStart, and it converts scroll pixels to ms in onScrolled.
     */
    var totalInnerListWidth = 0
    /**
     * Space between the outer frames and the handles. It is computed from the view's width at the
     * moment initWaveList runs.
     */
    private var innerWidth = 0
    /**
     * Set 300 ms after setupWithParam's first range is applied. showTips does nothing until then.
     */
    var initialized = false

    // seek 后记录的起始播放时间
    var pendingSeekTime = 0L
    var isPlaying = false
        /**
         * The setter is renamed for the JVM because the explicit setPlaying(Boolean) function
         * below would otherwise clash with the generated property setter.
         */
        @JvmName("updatePlaying") set
    /**
     * Moves the play head across the bar. A new one is made on every playCursorAnimate, and seekTo
     * discards it.
     */
    var cursorAnimator: ValueAnimator? = null
    var isAnimationEnd = false
    /**
     * Receives the animation duration in ms right after the cursor animation starts.
     * cursorOnStopCallback fires only from onAnimationEnd.
     */
    var cursorOnPlayCallback: ((duration: Long) -> Unit)? = null
    var cursorOnStopCallback: (() -> Unit)? = null
    // 0: gif，1: 视频，2: 音频，-1: 未加载
    var mediaType = -1
    /**
     * When true, onScrolled shows both time labels (type 3); when false it shows none. It is
     * cleared during programmatic scrolls and by an over-trimming drag, and set back only at the
     * end of scrollToPlayStart.
     */
    var scrollSyncEnabled = true
    /**
     * Play-head x for the start of the selection. The cursor animation ends at this value plus
     * slider.innerBarWidth.
     */
    val cursorStartX = frameSize + handleWidth - playHeadOffset

    companion object {
    }

    /**
     * The inflated layout must contain every id looked up below, because each lookup is
     * force-unwrapped. The time labels stay hidden until a drag or scroll shows them.
     */
    init {
        inflate(context, R.layout.widget_trimming_main, this)

        innerListContainer = findViewById(R.id.container_innerlist)!!
        slider = findViewById(R.id.slider)!!
        sliderLeftText = rootView.findViewById(R.id.slider_left_txt)!!
        sliderRightText = rootView.findViewById(R.id.slider_right_txt)!!
        playHead = rootView.findViewById(R.id.play_head)!!
        progressBar = rootView.findViewById(R.id.progress_bar)!!
        tipsText = rootView.findViewById(R.id.tips_txt)!!

        sliderLeftText.hide()
        sliderRightText.hide()
        playHeadParams = FrameLayout.LayoutParams(playHead.layoutParams)
    }

    /**
     * Builds a horizontal, non-reversed list, adds it to the container and hands it to the slider.
     * Each call adds another list.
     */
    private fun createInnerListView(): RecyclerView {
        val listView = RecyclerView(context)
        listView.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        innerListContainer.addView(listView)
        slider.setInnerListView(listView)
        return listView
    }

    /**
     * Used for video and GIF. It must run before loadVideo or loadGifFrames, whose listeners fill
     * this adapter.
     */
    fun initThumbnailList() {
        innerListView = createInnerListView()
        adapter = ThumbnailAdapter(context)
        innerListView.adapter = adapter
        innerListView.addOnScrollListener(scrollListener)
    }

    fun initWaveList()  {
        innerListView = createInnerListView()
        // For example, width 1080 with frameSize 120 and handleWidth 30 gives 1080 - 240 - 60 =
        // 780 px.
        innerWidth = width - frameSize * 2 - handleWidth * 2
        waveView = WaveView(context)
        waveView.waveHeight = frameSize
        // This local adapter shadows the property, so the ThumbnailAdapter property stays
        // unassigned in wave mode.
        val adapter = WaveAdapter(waveView)
        innerListView.adapter = adapter
        innerListView.addOnScrollListener(scrollListener)
    }

    /**
     * Reads the duration through VideoUtil and samples 6 thumbnails over the whole clip. Each
     * listener callback skips list updates while the slider draws the frames itself.
     */
    fun loadVideo(videoPath: String) {
        mediaType = 1
        totalDuration = VideoUtil.getDuration(videoPath)
        frameLoader = ThumbnailLoader()
            .setVideoPath(videoPath)
            .setRange(0, totalDuration)
            .setFrameCount(6)
            .withListener(object : FrameListener {
                // Starts a new sampling pass by resetting the counters that onFrameReady and
                // onFramesLoaded use.
                override fun onSampleSize(current: Int) {
                    if (slider.drawFrameListByCanvas) return
                    adapter.preSetData(frameNum)
                    firstCost = 0
                    extractCost = 0
                    startTime = System.currentTimeMillis()
                    lastFrameLoadTime = startTime
                }

                override fun onFrameReady(cursor: Int, bitmap: Bitmap?) {
                    if (slider.drawFrameListByCanvas) return
                    if (bitmap != null) {
                        adapter.setFrameBitmap(cursor, bitmap)
                    }
                    // Time since the previous frame, or since onSampleSize for the first frame of
                    // a pass.
                    val costTime = System.currentTimeMillis() - lastFrameLoadTime

                    Logger2.error("TrimmingView", "tech_report, onThumbnail item $cursor, cost: $costTime")
                    if (firstCost == 0L) firstCost = costTime
                    extractCost += costTime
                    lastFrameLoadTime = System.currentTimeMillis()
                }

                override fun onFramesLoaded(bitmaps: List<Bitmap>, firstFrameMs: Long, totalMs: Long) {

                    if (slider.drawFrameListByCanvas) {
                        slider.setFrameBitmaps(bitmaps)
                    }

                    // An empty result is only logged. This also keeps avg_cost from dividing by
                    // zero.
                    if (bitmaps.size == 0) {
                        Logger2.error("TrimmingView", "loadComplete but bitmaps's size = 0")
                    } else {
                        // avg_cost is the summed per-frame gaps over the frame count, so 600 ms
                        // over 6 bitmaps reports 100.
                        val params = mapOf(
                            "first_cost" to firstCost,
                            "total_cost" to System.currentTimeMillis() - startTime,
                            "avg_cost" to extractCost / bitmaps.size,
                            "frame_num" to bitmaps.size
                        )
                        // The event is reported with a null owner when the context is not a
                        // LifecycleOwner.
                        ReportManager.reportEventWithData("tech_edit_frame_extract_cos", params, (context as? LifecycleOwner))
                    }
                }

            })
            .loadFrames()
    }

    /**
     * The frame list must not be empty, since the last element is read directly.
     */
    fun loadGifFrames(frames: List<GifFrame>) {
        mediaType = 0
        val lastFrame = frames[frames.size - 1]
        // For example, a last frame starting at 900 ms and lasting 100 ms gives a 1000 ms total.
        totalDuration = (lastFrame.startTime + lastFrame.duration)
        Logger2.debug("TrimmingView", "weilin loadGifFrame， totalDuration:$totalDuration")
        // The slider gets every GIF bitmap directly for canvas drawing.
        slider.setFrameBitmaps(frames.map {
            it.bitmap
        })

        frameLoader = GifFrameLoader()
            .setFrames(frames)
            .withListener(object : FrameListener {

                // The loaded bitmaps are pushed into the thumbnail adapter inside launchInScope.
                // The per-frame callbacks do nothing for GIFs.
                override fun onFramesLoaded(bitmaps: List<Bitmap>, firstFrameMs: Long, totalMs: Long) {
                    launchInScope {
                        adapter.setBitmaps(bitmaps)
                    }
                }

                override fun onSampleSize(current: Int) {
                }

                override fun onFrameReady(cursor: Int, bitmap: Bitmap?) {
                }

            })
    }

    /**
     * Needs initWaveList first for innerWidth and waveView.
     */
    fun loadWaves(waves: List<Wave2>, duration: Int)  {
        mediaType = 2
        totalDuration = duration.toLong()
        // Scales the wave so that maxDuration fills innerWidth. With innerWidth 780, maxDuration
        // 15000 and a 60000 ms clip, the width is 3120 px; shorter clips fit exactly innerWidth.
        totalInnerListWidth = if (totalDuration > slider.maxDuration) {
            ((totalDuration * innerWidth).toFloat() / slider.maxDuration).toInt()
        } else {
            innerWidth
        }
        waveView.waves = waves
        waveView.waveWidth = totalInnerListWidth
        slider.drawFrameListByCanvas = (false)
        slider.postInvalidate()
    }

    /**
     * Installs the three slider callbacks, then applies the initial range inside launchInScope.
     */
    fun setupWithParam(param: TrimmingParam?) {
        slider.setParentView(this)

        // Centres each time label on its handle, shifted by half a handle width, and previews the
        // moved edge in the player. For example, playStart 5000 with start 1200 and selectDuration
        // 3000 gives 6200 and 9200.
        slider.moveChangeCallback = { type, leftPos, rightPos, start, selectDuration, isInOverMode ->
            Logger2.error("TrimmingView", "weilin, moveChangeCB, leftPos:$leftPos, rightPos:$rightPos, start:$start, selectDuration:$selectDuration, isInOverMode: $isInOverMode")
            val leftParams = FrameLayout.LayoutParams(sliderLeftText.layoutParams)
            leftParams.setMargins(
                leftPos.toInt() - sliderLeftText.width / 2 - handleWidth / 2,
                dpToPx(18), 0, 0
            )
            sliderLeftText.layoutParams = leftParams
            val newLeftStart = playStart + start

            val rightParams = FrameLayout.LayoutParams(sliderRightText.layoutParams)
            rightParams.setMargins(
                rightPos.toInt() - sliderRightText.width / 2 + handleWidth / 2,
                dpToPx(18), 0, 0
            )
            sliderRightText.layoutParams = rightParams
            val newRightEnd = newLeftStart + selectDuration

            updateSliderState(newLeftStart, newRightEnd, type)

            if (isInOverMode) { // 超出选取状态下，滚动列表时不显示两侧时间
                scrollSyncEnabled = false
            } else if (type == 1) {
               // Previews the frame at the dragged edge; type 2 previews the right edge instead.
               player?.seekTo(newLeftStart.toInt())
            } else if (type == 2) {
                player?.seekTo(newRightEnd.toInt())
            }
        }

        // A re-scroll is needed after an over-trimming drag or when the duration changed, because
        // a new duration changes the ms-per-pixel scale of the list.
        slider.moveUpCallback = { start, duration, selectChanged, overTrimmingMode ->
            val reScroll = if (!overTrimmingMode && playDuration == duration) {
                false
            } else {
                true
            }

            playStart += start
            playDuration = duration
            Logger2.debug("TrimmingView", "weilin, moveUpCallback, start: $start, selectDuration: $duration, playStart:$playStart, playEnd: ${playStart + playDuration}")

            slider.drawFrameListByCanvas = (false)
            slider.setSelectedRange(start, duration)
            if (reScroll) {
                // Audio re-lays out the wave. Frame lists recompute the thumbnail count and ask
                // the loader for frames around the selection.
                if (mediaType == 2) {
                    scrollAudioWave(duration)
                } else {
                    frameNum = calcFrameCount(duration)
                    // Index of the frame at the selection midpoint. For example, playStart 10000,
                    // playDuration 4000, total 60000 and frameNum 90 give (12000 / 60000) * 90 =
                    // 18.
                    val cursor = Math.round(((playStart + playDuration / 2) / totalDuration.toDouble()) * frameNum)
                    frameLoader?.onFrameProgress(frameNum, cursor.toInt(), playStart)
                    scrollToPlayStart()
                }
            }

            sliderLeftText.hide()
            sliderRightText.hide()
            if (selectChanged) {
                // The delayed block reads playStart when it runs. By then the scroll posted by
                // scrollToPlayStart has restored it.
                postDelayed({
                    playMedia(playStart, playDuration)
                    onTrimmingCallback?.invoke(playStart, playDuration)
                }, 200)
            }
        }

        // Builds the tip as media-type name + limit label + formatted limit. An unknown mediaType
        // gives an empty name.
        slider.limitDurationCallback = { isMinLimit ->
            val type = mediaType
            val desc = when (type) {
                1 -> resources.getString(R.string.mediatype_video)
                0 -> resources.getString(R.string.mediatype_sticker)
                2 -> resources.getString(R.string.mediatype_audio)
                else -> ""
            }
            val timeStr = if (isMinLimit) {
                resources.getString(R.string.limit_min) + formatDuration(slider.minDuration)
            } else {
                resources.getString(R.string.limit_max) + formatDuration(slider.maxDuration)
            }
            showTips(desc + timeStr)
        }

        // With no param, the selection starts at 0 with the clamped total duration; otherwise it
        // uses the saved range. After 300 ms the play head is shown and playback starts.
        launchInScope {
            hideProgressBar()
            slider.totalDuration = totalDuration
            if (param == null) {
                playStart = 0
                val selectedDuration = slider.clampDuration(totalDuration)
                playDuration = selectedDuration
            } else {
                playStart = param.start
                playDuration = param.duration()
            }
            slider.setSelectedRange(playStart, playDuration)
            slider.notifyMoveEnd()
            onTrimmingCallback?.invoke(playStart, playDuration)
            postDelayed({
                playHead.show()
                playMedia(playStart, playDuration)
                initialized = true
            }, 300)
        }
    }

    /**
     * Number of thumbnails across the whole clip so that the selection spans visibleFrameCount of
     * them. With visible 10, total 60000 and selection 15000, the rate is 4 and the result is 40.
     * The result is never below 1.
     */
    fun calcFrameCount(selectDuration: Long): Int {
        if (visibleFrameCount == 0) {
            visibleFrameCount = slider.visiblityFrameCount
        }
        val rate = totalDuration.toFloat().toDouble() / selectDuration
        val newFrameNum = Math.ceil(visibleFrameCount * rate).toInt()
        Logger2.error("TrimmingView", "weilin: initFrameNum: $visibleFrameCount, rate:$rate, newFrameNum:$newFrameNum")
        return Math.max(newFrameNum, 1)
    }

    /**
     * The error-toast event is reported when the tip is hidden, not when it is shown.
     */
    private val hideTipsRunnable = Runnable {
        tipsText.hide()
        ReportManager.putParam("error_type", "time_limit")
        ReportManager.reportEvent("error_toast_popup", (context as? LifecycleOwner))
    }

    private val scrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dx == 0) {
                Logger2.error("TrimmingView", "weilin, onScrolled, dx=0,  do nothing")
                return
            }

            // Converts pixels to ms. With total 60000 and width 3000 there are 20 ms per px, so dx
            // 15 adds 300 ms and a negative dx moves back. toLong drops the fraction on each
            // event.
            val dxDuration = (dx * (totalDuration.toFloat() / totalInnerListWidth)).toLong()
            playStart += dxDuration
            player?.seekTo(playStart.toInt())
            Logger2.error("TrimmingView", "weilin, onScrolled, dx:$dx, dxDuration: $dxDuration, playStart:${playStart}")
            val isLeftChange = scrollSyncEnabled
            updateSliderState(playStart, playStart + playDuration, if (isLeftChange) 3 else 0)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Logger2.error("TrimmingView", "weilin, onScrollStateChanged: $newState, isPlaying: $isPlaying, overTrimMode:${slider.isOverTrimming()}")
            when (newState) {
                // Idle hides the labels and replays the selection unless it is already playing or
                // over-trimming. The callback fires in every case.
                RecyclerView.SCROLL_STATE_IDLE -> {
                    sliderLeftText.hide()
                    sliderRightText.hide()
                    if (!isPlaying && !slider.isOverTrimming()) { // 在超出选取状态下不自动播放
                        playMedia(playStart, playDuration)
                    }
                    onTrimmingCallback?.invoke(playStart, playDuration)
                }
                // Only the flag is cleared here; updateSliderState in onScrolled stops the player.
                RecyclerView.SCROLL_STATE_DRAGGING,
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    isPlaying = false
                }
            }
        }
    }

    /**
     * Jumps back to item 0, then after a layout pass rebuilds the width from frameNum. It converts
     * playStart to pixels, zeroes playStart and scrolls, so onScrolled adds the time back, rounded
     * through whole pixels.
     */
    fun scrollToPlayStart() {
        innerListView.scrollToPosition(0)
        innerListView.post {
            totalInnerListWidth = frameNum * frameSize
            val dx = Math.round((playStart.toFloat() / totalDuration) * totalInnerListWidth)
            playStart = 0
            // 程序滚动期间不显示两侧时间
            scrollSyncEnabled = false
            // RecyclerView dispatches onScrolled during scrollBy, so the flag is false for that
            // call and the labels stay hidden.
            innerListView.scrollBy(dx, 0)
            scrollSyncEnabled = true
        }
    }

    fun scrollAudioWave(newSelectDuration: Long) {
        innerListView.scrollToPosition(0)
        // Scales the wave so the new selection fills innerWidth. For example, innerWidth 780,
        // total 60000 and selection 20000 give 2340 px.
        totalInnerListWidth = (innerWidth * (totalDuration.toFloat() / newSelectDuration)).toInt()
        waveView.waveWidth = totalInnerListWidth
        waveView.post {
            // Computed after waveView lays out with its new width. playStart is then rebuilt by
            // onScrolled.
            val dx = Math.round((playStart.toFloat() / totalDuration) * totalInnerListWidth)
            Logger2.error("TrimmingView", "weilin, scrollAudioWave, playStart: $playStart, dx: $dx, totalInnerListWidth:$totalInnerListWidth")
            playStart = 0
            innerListView.scrollBy(dx, 0)
        }
    }

    /**
     * Drives only the cursor animation, not the player. A paused animator resumes; otherwise a new
     * animation starts from the pending seek or from playStart.
     */
    fun setPlaying(playing: Boolean) {
        if (playing) {
            if (cursorAnimator?.isPaused == true) {
                // 已暂停，则会继续之前的动画
                isPlaying = true
                cursorAnimator?.resume()
                playHead.show()
            } else {
                // 重新开始播放
                isPlaying = true

                val startTime = pendingSeekTime
                if (startTime != 0L) {
                    // 从seek位置播放到选区结尾
                    playCursorAnimate(startTime, playStart + playDuration - startTime)
                } else {
                    // 直接从playStart开始播放
                    playCursorAnimate(playStart, playDuration)
                }
            }
        } else {
            // 暂停
            cursorAnimator?.pause()
            isPlaying = false
            playHead.show()
        }
    }

    /**
     * Type 1 shows the left label, 2 the right, 3 both and any other value none. The play head is
     * hidden and a running player is stopped.
     */
    fun updateSliderState(start: Long, end: Long, type: Int) {
        sliderLeftText.text = slider.formatDuration(start)
        sliderRightText.text = slider.formatDuration(end)
        playHead.hide()
        when (type) {
            1 -> sliderLeftText.show()
            2 -> sliderRightText.show()
            3 -> {
                sliderLeftText.show()
                sliderRightText.show()
            }
        }

        player?.let {
            if (it.isPlaying()) {
                it.stop()
                // 触发文本上的滑动，认为暂停播放
                isPlaying = false
            }
        }
    }

    /**
     * Does nothing while isPlaying is true. The start is clamped to 0 and the end to
     * totalDuration, but the end is taken from the unclamped start: start -500 with duration 3000
     * plays 0 to 2500.
     */
    fun playMedia(startTime: Long, duration: Long) {
        if (isPlaying) {
            Logger2.error("TrimmingView", "weilin playMedia, but isPlaying: true")
            return
        }
        val start = if (startTime < 0) 0L else startTime
        var endTime = startTime + duration
        if (endTime > totalDuration) {
            endTime = totalDuration
        }
        val playDuration = endTime - start
        if (playDuration <= 0) {
            return
        }

        // The flag and the cursor animation are set even when no player is attached.
        isPlaying = true
        player?.let {
            it.setBeginPosition(start.toInt())
            it.setEndPosition(endTime.toInt())
            it.start()
            Logger2.error("TrimmingView", "weilin playMedia start:$start, end: $endTime")
        }

        playCursorAnimate(start, playDuration)
    }

    /**
     * Animates linearly from the x of startTime to the bar's right end, over duration ms.
     */
    fun playCursorAnimate(startTime: Long, duration: Long) {
        Logger2.error("TrimmingView", "weilin, playCursorAnimate duration: $duration")
        val startX = timeToX(startTime)
        val endX = cursorStartX + slider.innerBarWidth

        setPlayHeadPos(startX)

        cursorAnimator = ValueAnimator.ofInt(
            startX, endX
        )
        cursorAnimator?.interpolator = LinearInterpolator()
        cursorAnimator?.addUpdateListener {
            // Clearing isPlaying stops the animation on its next frame. Cancel also runs
            // onAnimationEnd, which resets the cursor.
            if (!isPlaying) cursorAnimator?.cancel()
            else {
                playHead.show()
                isAnimationEnd = false
                setPlayHeadPos(it.animatedValue as Int)
            }
        }
        cursorAnimator?.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Clears the playing state and the pending seek, notifies, and puts the head back at
            // the selection start.
            override fun onAnimationEnd(animation: Animator) {
                isAnimationEnd = true
                isPlaying = false
                pendingSeekTime = 0
                cursorOnStopCallback?.invoke()
                setPlayHeadPos(cursorStartX)
                Logger2.error("TrimmingView", "weilin, doOnEnd:, isValueAnimatorEnd:$isAnimationEnd")
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })

        cursorAnimator?.duration = duration
        cursorAnimator?.start()
        cursorOnPlayCallback?.invoke(duration)
    }

    /**
     * Only the left margin moves; the current top margin is kept.
     */
    fun setPlayHeadPos(x: Int) {
        playHeadParams.setMargins(x, (playHead.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0, 0, 0)
        playHead.layoutParams = playHeadParams
    }

    /**
     * With innerBarWidth 600 and playDuration 6000 there are 0.1 px per ms, so playStart + 3000
     * maps to cursorStartX + 300.
     */
    private fun timeToX(time: Long): Int {
        val pixelPerMilliseconds = slider.innerBarWidth.toFloat() / playDuration
        return (cursorStartX + (time - playStart) * pixelPerMilliseconds).toInt()
    }

    /**
     * Moves the head and player to start and records it, so the next setPlaying animates from here
     * to the selection end.
     */
    fun seekTo(start: Long) {
        setPlayHeadPos(timeToX(start))
        player?.seekTo(start.toInt())
        pendingSeekTime = start

        // 丢弃当前光标动画，下次播放从seek位置重新开始
        cursorAnimator?.removeAllUpdateListeners()
        cursorAnimator?.removeAllListeners()
        cursorAnimator?.cancel()
        cursorAnimator = null
    }

    /**
     * The second argument is the end time, not the duration.
     */
    fun getResult(): TrimmingParam {
        return TrimmingParam(playStart, playStart + playDuration)
    }

    /**
     * Compares against maxDuration, not totalDuration.
     */
    fun isRangeChanged(): Boolean {
        return playStart != 0L || playDuration != slider.maxDuration
    }

    fun setSliderRange(minDuration: Long, maxDuration: Long) {
        slider.setDurationLimits(minDuration, maxDuration)
    }

    fun hideProgressBar() {
        progressBar.hide()
    }

    /**
     * Showing another tip restarts the 2 s hide timer.
     */
    fun showTips(tip: String) {
        if (!initialized) return
        tipsText.text = tip
        tipsText.show()
        handler.removeCallbacks(hideTipsRunnable)
        handler.postDelayed(hideTipsRunnable, 2000)
    }

    /**
     * Whole minutes truncate, so 90000 gives 1 minute. Shorter values give seconds with one
     * decimal, so 1500 gives 1.5, formatted in the default locale.
     */
    fun formatDuration(duration: Long): String {
        return when {
            duration >= 60000 -> "${duration / 60000}分钟"
            else -> "${String.format("%.1f", duration / 1000.0)}秒"
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the frame loader's resources when the view leaves the window.
        frameLoader?.release()
    }

}
