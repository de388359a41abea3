/*
 * Shows one video from the publish flow in a SceneEditView, with play and pause, a seek bar, a
 * duration label and cover selection. initViews sizes a 16:9 box, creates or reuses the editor
 * view and loads the scene, and loadScene or onSceneUpdated import a Timeline before
 * setPlaybackRange applies its begin and end. Player progress goes from the listener to the view
 * model, and the progress observer moves the seek bar. startPosition is the shared offset between
 * absolute player time and the relative seek-bar progress. initViews must assign editView before
 * bindObservers reads editView.player.
 */
package com.bytedance.heycan.publish.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.ActivityResult
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.bytedance.dreamworks.IPlayer
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.dreamworks.timeline.VideoClip2
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hideKeyboardAndClearFocus
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.databinding.FragmentVideoMediaPublishEditBinding
import com.bytedance.heycan.publish.editor.VideoEditViewModel
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.view.KeyboardListenEditText
import com.bytedance.heycan.ui.base.ActivityIntentLauncher
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.util.screenWidth
import com.bytedance.heycan.util.launchInScopeOnMain
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.thread.MainThreadUtils
import com.bytedance.heycan.util.withIoContext
import java.io.File
import kotlin.math.min

class VideoMediaPublishEditFragment : BaseAudioFragment<VideoEditViewModel, FragmentVideoMediaPublishEditBinding>(), SeekBar.OnSeekBarChangeListener {

    /**
     * Whether playback should be running: onResume restarts the player only when this is true, and
     * the play, pause and stop events, loss of visibility and playback finish all set it.
     */
    var playing: Boolean = false
    /**
     * Absolute player time where the current range starts. For a range of 2000 to 7000 the seek
     * bar max is 5000, and seek-bar progress 1000 seeks the player to 3000.
     */
    var startPosition: Int = 0

    /**
     * Centring offsets from computeRect: half the leftover space. A 960x540 box holding a 720x540
     * rect gives offsetX 120 and offsetY 0.
     */
    var offsetX: Float = 0f
    var offsetY: Float = 0f

    lateinit var editView: SceneEditView
    /**
     * forEachClip overwrites this for each VideoClip it visits, so it holds the last one found.
     */
    var videoClip: VisibleClip? = null
    /**
     * Kept so onDestroyView can remove the same listener that was added.
     */
    var playerListener: IPlayer.PlayerListener? = null

    /**
     * True only between the start and end of a seek-bar drag.
     */
    private var isTracking: Boolean = false

    private val resultDelegate = ActivityIntentLauncher()

    override fun getLayoutId() = R.layout.fragment_video_media_publish_edit

    override fun createViewModel(): VideoEditViewModel {
        return VideoEditViewModel()
    }

    /**
     * editView is assigned in initViews and read in bindObservers, so this order is required;
     * viewCreated is set last and is checked by the render-thread callback and setUserVisibleHint.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerFragment(this)
        initViews()
        bindObservers()
        binding.setItem(publishEditViewModel)
        binding.setState(publishViewModel)
        binding.lifecycleOwner = this
        viewCreated = true
    }

    override fun onPause() {
        super.onPause()
        editView.player.stop()
    }

    override fun onResume() {
        super.onResume()
        if (playing) {
            editView.player.start()
        }
    }

    /**
     * Once the view exists, becoming invisible stops playback and rewinds the shown position to
     * zero.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && viewCreated) {
            playing = false
            publishEditViewModel.stop()
            publishEditViewModel.updatePosition(0L)
        }
    }

    /**
     * Only drags seek the player; the progress observer sets progress in code, so fromUser is
     * false and no seek loop occurs.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            editView.player.seekTo(startPosition + progress)
            publishEditViewModel.updatePosition(progress.toLong())
        }
    }

    /**
     * Playback is stopped and muted while dragging. onStopTrackingTouch restarts it only if the
     * view model still reports playing.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        editView.player.apply {
            stop()
            setMuted(true)
        }
        isTracking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        editView.player.apply {
            if (publishEditViewModel.playing.value == true) {
                start()
            }
            setMuted(false)
        }
        isTracking = false
        ReportManager.reportEvent("timeline_slide", this)
    }

    /**
     * Without a mediaPath nothing here runs.
     */
    private fun initViews() {
        val path = mediaPath ?: return
        val duration = VideoUtil.getDuration(path)
        AppLogger.log(TAG, "initViews: title = ${publishEditViewModel.text.value}")
        publishEditViewModel.duration.value = duration
        // The threshold is 5 minutes in milliseconds (300000).
        publishEditViewModel.coverLoading.value = if (duration > 5 * 60 * 1000) true else false
        ReportManager.putParam("material_duration", duration, this)

        binding.apply {
            setItem(publishEditViewModel)
            setState(publishViewModel)
            lifecycleOwner = this@VideoMediaPublishEditFragment

            // Example: a 1080px screen at 3x density leaves 1080 - 120 = 960 wide, so 540 high.
            val width = requireActivity().screenWidth - 40.dp
            val height = width * 9 / 16
            videoLayout.layoutParams = videoLayout.layoutParams.apply {
                this.width = width
                this.height = height
            }
            val layoutParams = videoLayout.layoutParams

            val loadSceneFunction = {
                launchInScopeOnMain {
                    loadScene()
                    val rect = publishEditViewModel.computeRect(path, layoutParams.width.toFloat(), layoutParams.height.toFloat())
                    offsetX = (layoutParams.width - rect.width()) / 2f
                    offsetY = (layoutParams.height - rect.height()) / 2f

                    // Player callbacks give absolute times, so subtracting startPosition makes
                    // them seek-bar relative; both updates are posted to the main thread.
                    editView.player.apply {
                        val listener = object : IPlayer.PlayerListener {
                            override fun onStart() {
                            }

                            override fun onProgressChanged(progress: Int, total: Int) {
                                MainThreadUtils.runOnMainThread {
                                    updatePosition(progress - startPosition)
                                }
                            }

                            override fun onFinish() {
                                MainThreadUtils.runOnMainThread {
                                    onPlaybackFinished()
                                }
                            }

                            override fun onError(errorCode: Int) {
                            }

                        }
                        playerListener = listener
                        addListener(listener)
                    }
                }
            }

            // Runs on the render thread; the scene is only loaded if the view is still alive by then
            val checkViewAliveFunction = {
                if (viewCreated) loadSceneFunction()
            }

            // A SceneEditView is created only when the container is empty, and loading then waits
            // for the render thread; otherwise the existing child is reused and the scene loads at
            // once.
            if (editorContainer.childCount == 0) {
                editView = SceneEditView(requireActivity(), null)
                editView.showFps = PublishConfig.showEditorFps()
                editorContainer.addView(editView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                root.setTag(com.bytedance.heycan.R.id.scene_edit_view, editView)
                editView.runOnRenderThread(checkViewAliveFunction)
            } else {
                editView = editorContainer[0] as SceneEditView
                loadSceneFunction()
            }
            editView.pause2()

            seekBar.setOnSeekBarChangeListener(this@VideoMediaPublishEditFragment)
            // Provisional; setPlaybackRange later replaces it with end - start.
            seekBar.max = duration.toInt()
            Glide.with(coverImage).load(path).into(coverImage)

            val editText = root.requireViewById<KeyboardListenEditText>(R.id.title_edit_text)
            cardLayout.setOnTouchListener { _, ev ->
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    editText.hideKeyboardAndClearFocus()
                }
                // Returning false leaves the touch unconsumed, so child views still receive it.
                false
            }
            // Videos longer than five minutes only play their first five minutes
            cardLayout.post {
                if (duration > 5 * 60 * 1000) {
                    setPlaybackRange(0, 5 * 60 * 1000)
                }
            }
        }
    }

    /**
     * Builds a one-track, one-clip timeline. A 1920x1080 file gives a ratio of about 1.78, and a
     * 10-minute file gets end 300000.
     */
    fun buildSceneWidget(path: String): Timeline {
        val size = VideoUtil.getVideoSize(path)
        return Timeline().apply {
            ratio = size.width.toFloat() / size.height.toFloat()
            end = min(5 * 60 * 1000, VideoUtil.getDuration(path).toInt())
            tracks.add(Track2().apply {
                clips.add(VideoClip2().apply {
                    this.path = path
                })
            })
        }
    }

    /**
     * Saved metadata wins over a freshly built timeline. The import runs in the IO context after
     * the previous scene is destroyed; the range and resume follow on the caller's context.
     */
    suspend fun loadScene() {
        val media = media ?: return
        editView.destroy()
        val timeline = withIoContext {
            (media.metadata ?: buildSceneWidget(media.path)).apply {
                editView.importSceneFromWidget(this, true)
            }
        }
        editView.forEachClip {
            if (it is VideoClip) {
                videoClip = it
            }
        }
        setPlaybackRange(timeline.begin, timeline.end)
        editView.resume()
    }

    private fun bindObservers() {
        val player = editView.player

        publishEditViewModel.playEvent.observeAction(viewLifecycleOwner) {
            playing = true
            player.start()
            ReportManager.reportEventWithData("play_pause_button_click", mapOf(
                "action_type" to "play"
            ), this@VideoMediaPublishEditFragment)
        }
        publishEditViewModel.pauseEvent.observeAction(viewLifecycleOwner) {
            playing = false
            player.stop()
            ReportManager.reportEventWithData("play_pause_button_click", mapOf(
                "action_type" to "pause"
            ), this@VideoMediaPublishEditFragment)
        }
        // Stop rewinds to the range start, not to absolute zero.
        publishEditViewModel.stopEvent.observeAction(viewLifecycleOwner) {
            playing = false
            player.stop()
            publishEditViewModel.updatePosition(0L)
            player.seekTo(startPosition)
        }
        publishEditViewModel.progress.observe(viewLifecycleOwner, Observer { progress ->
            if (binding.seekBar.progress != progress) {
                binding.seekBar.progress = progress!!
            }
        })
        publishEditViewModel.coverPathEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            // A returned image is moved to upload_temp/<media key>_cover.jpg under the app files
            // dir, creating the folder first. An empty result only logs.
            PublishConfig.videoCoverRouter(resultDelegate, it, publishEditViewModel.coverPosition, media?.metadata?.toJson()?.toString() ?: "") { coverImagePath, pos ->
                if (!coverImagePath.isNullOrEmpty()) {
                    AppLogger.log(TAG, "onActivityResult getCoverPath: $coverImagePath, pos: $pos")
                    val path = "${PublishConfig.application.filesDir.absolutePath}/upload_temp/${media?.key}_cover.jpg"
                    File(path).parentFile?.mkdirs()
                    File(coverImagePath).renameTo(File(path))
                    publishEditViewModel.setCover(path, pos)
                } else {
                    AppLogger.log(TAG, "onActivityResult data: null")
                }
            }
            ReportManager.reportEvent("cover_setting_click", this@VideoMediaPublishEditFragment)
        })
        publishEditViewModel.coverPath.observe(viewLifecycleOwner, Observer { coverPath ->
            publishEditViewModel.media?.thumbPath = coverPath
            // Keying on coverPosition makes Glide reload when a new frame is written to the same
            // path.
            Glide.with(binding.coverImage).load(coverPath).signature(ObjectKey(publishEditViewModel.coverPosition)).into(binding.coverImage)
        })
    }

    /**
     * Receives a position already relative to startPosition.
     */
    fun updatePosition(position: Int) {
        AppLogger.log(TAG, "position: $position")
        publishEditViewModel.updatePosition(position.toLong())
    }

    fun onPlaybackFinished() {
        playing = false
        publishEditViewModel.stop()
    }

    /**
     * Same import as loadScene but on the calling thread, without the IO switch or resume.
     */
    override fun onSceneUpdated(timeline: Timeline) {
        editView.destroy()
        editView.importSceneFromWidget(timeline, true)
        editView.forEachClip {
            if (it is VideoClip) {
                videoClip = it
            }
        }
        setPlaybackRange(timeline.begin, timeline.end)
    }

    /**
     * Destroys the scene, then reloads it in a main-thread coroutine.
     */
    override fun loadDuration() {
        editView.destroy()
        launchInScopeOnMain { loadScene() }
    }

    /**
     * The listener is removed and the scene destroyed before super so no callbacks reach a dead
     * binding.
     */
    override fun onDestroyView() {
        AppLogger.log(TAG, "onDestroyView: title = ${publishEditViewModel.text.value}")
        editView.player.run {
            pause()
            playerListener?.let { removeListener(it) }
        }
        editView.destroy()
        super.onDestroyView()
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        editView.prepare()
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        editView.stop()
    }

    /**
     * With start 2000 and end 7000, the player is bounded to 2000 to 7000 and seeks to 2000. The
     * seek bar gets max 5000 and position 0, cover frames load from that range, and the label
     * shows 5000 formatted.
     */
    fun setPlaybackRange(start: Int, end: Int) {
        startPosition = start

        editView.player.apply {
            setBeginPosition(start)
            setEndPosition(end)
            seekTo(start)
        }
        binding.apply {
            seekBar.max = end - start
            mediaPath?.let {
                publishEditViewModel.updatePosition(0L)
                publishEditViewModel.loadCoverFrame(it, start.toLong(), end.toLong())
                currentDurationText.text = publishEditViewModel.formatTime(end - start.toLong())
            }
        }
    }

    companion object Factory {

        private const val TAG = "VideoMediaPublishEditFragment"

        /**
         * The media travels as a Parcelable under the "media" key.
         */
        fun newInstance(media: Media): VideoMediaPublishEditFragment {
            val fragment = VideoMediaPublishEditFragment()
            val bundle = Bundle()
            bundle.putParcelable("media", media)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These three methods forward to resultDelegate; registerFragment runs first in onViewCreated.
     */
    fun getHostContext(): Context {
        return resultDelegate.context
    }

    fun launch(intent: Intent, callback: (ActivityResult) -> Unit) {
        resultDelegate.launch(intent, callback)
    }

    fun registerFragment(fragment: Fragment) {
        resultDelegate.register(fragment)
    }
}
