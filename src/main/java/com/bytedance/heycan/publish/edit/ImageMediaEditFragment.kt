/*
 * Shows one media item (a still image, GIF or video) in a scene editor view and runs its preview
 * player. onViewCreated either creates a SceneEditView in the container or reuses the one already
 * there, then calls loadScene. loadScene moves from the render thread to the main thread, where it
 * computes editRect, and then to an IO coroutine, where loadMedia builds or reuses a Timeline and
 * imports it into the view. playerPrepared is set once a scene with video, GIF or text template
 * content is imported, and it gates playback in onFragmentShow and onFragmentHide. onDestroyView
 * cancels loadJob and resets that flag.
 */
package com.bytedance.heycan.publish.edit

import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.element.GifClip
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.dreamworks.timeline.GifClip2
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.dreamworks.timeline.VideoClip2
import com.bytedance.dreamworks.cache.DurationCache
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.databinding.FragmentImageMediaPublishEditBinding
import com.bytedance.heycan.publish.editor.MediaEditViewModel
import com.bytedance.heycan.publish.editor.StickerEditViewModel
import com.bytedance.heycan.util.launchOnIo
import com.bytedance.heycan.util.launchOnMain
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.withIo
import kotlinx.coroutines.Job
import kotlin.math.min

class ImageMediaEditFragment : BaseAudioFragment<MediaEditViewModel<*>, FragmentImageMediaPublishEditBinding>() {

    companion object {
        /**
         * Stores the media as a parcelable under the key "media" in the fragment arguments.
         */
        fun newInstance(media: Media): ImageMediaEditFragment {
            val fragment = ImageMediaEditFragment()
            val bundle = Bundle()
            bundle.putParcelable("media", media)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editView: SceneEditView
    private var lastPath: String? = null
    private var isVideoSource = false
    /**
     * True only after a scene with video, GIF or text template clips has been imported;
     * onFragmentShow and onFragmentHide start or stop the player only while it is set.
     */
    private var playerPrepared = false

    /**
     * Result of computeRect for the media path and the container's measured width and height,
     * filled in on the main thread after the IO call returns.
     */
    var editRect: RectF? = null
    /**
     * Holds the clip found by the most recent import; it is not cleared when an import finds no
     * matching clip.
     */
    var activeClip: VisibleClip? = null
    var loadJob: Job? = null

    override fun getLayoutId() = R.layout.fragment_image_media_publish_edit

    override fun createViewModel() = StickerEditViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            setViewModel(publishEditViewModel as StickerEditViewModel)
            setState(publishViewModel)
            lifecycleOwner = this@ImageMediaEditFragment
        }

        // If the container already has a child, that first child is cast to SceneEditView, so a
        // different child type would throw ClassCastException.
        if (binding.container.childCount == 0) {
            // container 是空的，创建 SceneEditView
            editView = SceneEditView(requireActivity(), null)
            editView.showFps = PublishConfig.showEditorFps.invoke()
            binding.container.addView(editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Tags the root view with the editor view under R.id.scene_edit_view.
            binding.root.setTag(R.id.scene_edit_view, editView)
        } else {
            editView = binding.container[0] as SceneEditView
        }

        mediaPath?.let { path ->
            lastPath = null
            isVideoSource = MimeTypes.isVideo(path)
            binding.progressBar.visibility = View.GONE
            // Passes the current view's hash so loadScene can drop this load if editView has been
            // replaced by the time the main-thread step runs.
            loadScene(path, editView.hashCode())
        }
    }

    /**
     * 初始化剪辑对象
     */
    private fun loadScene(path: String, hash: Int) = editView.runOnRenderThread {
        // 判断是否已经销毁、被移除、或过期
        if (!viewCreated) return@runOnRenderThread
        launchOnMain {
            // 编辑视图已被重新创建时放弃本次加载
            if (hash != editView.hashCode()) return@launchOnMain

            // 计算原始媒资的可编辑区域
            editRect = withIo {
                (publishEditViewModel as StickerEditViewModel)
                    .computeRect(path, binding.container.measuredWidth.toFloat(), binding.container.measuredHeight.toFloat())
            }

            // 判断是否已经销毁、被移除、或过期
            if (!viewCreated) return@launchOnMain
            // Kept so onDestroyView can cancel it. viewCreated is checked again after every thread
            // hop because the fragment may be torn down in between.
            loadJob = launchOnIo {
                // 判断是否已经销毁、被移除、或过期
                if (!viewCreated) return@launchOnIo
                // Runs on the IO dispatcher, so the scene build and import inside loadMedia happen
                // off the main thread.
                loadMedia()
                // The selected flag becomes true when the duration exceeds 5000 ms. For example,
                // an 8000 ms video posts true and a 3000 ms GIF posts false. Still images post
                // nothing, and postValue is used because this runs off the main thread.
                if (MimeTypes.isVideo(path)) {
                    (publishEditViewModel as StickerEditViewModel).selected.postValue(VideoUtil.getDuration(path) > 5 * 1000)
                } else if (MimeTypes.isGif(path)) {
                    (publishEditViewModel as StickerEditViewModel).selected.postValue(DurationCache.getDuration(path) > 5 * 1000)
                }
            }
        }
    }

    /**
     * Clears the current tracks and repeats the full loadScene sequence for the same media path.
     */
    override fun loadDuration() {
        editView.clearTracks()
        mediaPath?.let { path ->
            lastPath = null
            loadScene(path, editView.hashCode())
        }
    }

    /**
     * Replaces all tracks with the given timeline. In the forEachClip pass, the last ImageClip
     * seen becomes activeClip.
     */
    override fun onSceneUpdated(timeline: Timeline) {
        editView.clearTracks()
        editView.importSceneFromWidget(timeline, false)
                .also {
                    var textTemplateClip = false
                    editView.forEachClip {
                        if (it is ImageClip) {
                            activeClip = it
                        } else if (it is TextTemplateClip) {
                            textTemplateClip = true
                        }
                    }
                    activeClip?.also { clip ->
                        if (textTemplateClip) {
                            editView.player.also { player ->
                                clip.startTimeMs = timeline.begin
                                player.setAutoPlay(true)
                                player.setFps(10)
                                player.setBeginPosition(timeline.begin)
                                player.setEndPosition(timeline.end)

                                if (resumed) {
                                    player.start()
                                }
                                // Makes onFragmentShow and onFragmentHide start and stop playback
                                // for this scene.
                                playerPrepared = true
                            }
                        }
                    }
                }
    }

    /**
     * Pauses playback and clears tracks before the base teardown, and cancels any pending load so
     * it cannot import into a dead view.
     */
    override fun onDestroyView() {
        editView.player.pause()
        editView.clearTracks()
        loadJob?.cancel()
        loadJob = null
        super.onDestroyView()
        playerPrepared = false
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        if (playerPrepared) {
            // Re-prepares the editor before restarting, because onFragmentHide stops both the
            // player and the view.
            editView.prepare()
            editView.player.start()
        }

        // Resumes the view even when no playable scene was prepared, so still images render as
        // well.
        editView.resume()
    }

    override fun onFragmentHide() {
        super.onFragmentHide()
        if (playerPrepared) {
            editView.player.stop()
            editView.stop()
        }
    }

    /**
     * Saved metadata is used as-is when present. Otherwise a single-clip Timeline is built
     * according to the path's MIME type, checked as video first, then GIF, then image.
     */
    fun loadMedia() {
        media?.apply {
            val path = this.path
            val scene = metadata ?: if (MimeTypes.isVideo(path)) {
                buildVideoScene(path)
            } else if (MimeTypes.isGif(path)) {
                buildGifScene(path)
            } else {
                buildImageScene(path)
            }

            editView.player.also { player ->
                player.setAutoPlay(true)
                player.setFps(10)

                editView.clearTracks()
                editView
                        .importSceneFromWidget(scene, false)
                        .also {
                            // When several clips match, the last video, GIF or image clip visited
                            // becomes activeClip.
                            editView.forEachClip {
                                when (it) {
                                    is VideoClip -> activeClip = it
                                    is GifClip -> activeClip = it
                                    is ImageClip -> activeClip = it
                                }
                            }

                            val videoClips = editView.findElements(VideoClip::class.java)
                            val gifClips = editView.findElements(GifClip::class.java)
                            val templateClip = editView.findElements(TextTemplateClip::class.java)
                            // A lone still image never prepares the player. viewCreated is
                            // rechecked because the fragment may be gone by now.
                            if ((videoClips.isNotEmpty() || gifClips.isNotEmpty() || templateClip.isNotEmpty()) && viewCreated) {
                                if (resumed) {
                                    editView.prepare()
                                    // Queues start via the render thread and then the view's UI
                                    // queue, so it runs on the main thread after the render thread
                                    // has reached this task.
                                    editView.runOnRenderThread {
                                        editView.post {
                                            player.start()
                                        }
                                    }
                                }
                                playerPrepared = true
                            }

                            editView.resume()
                        }

            }
        }
    }

    private fun buildImageScene(path: String): Timeline {
        // Aspect ratio is width over height; for example, 1080x1920 gives 0.5625. Float division
        // means a zero height yields Infinity or NaN rather than throwing.
        val ratio = ImageUtils.getImageSize(path).let { it.width.toFloat() / it.height }
        return Timeline().also {
            it.ratio = ratio
            it.tracks.add(
                Track2().also { track ->
                    track.clips.add(
                        ImageClip2().also { clip ->
                            clip.path = path
                        }
                    )
                }
            )
        }
    }

    private fun buildGifScene(path: String): Timeline {
        val ratio = ImageUtils.getImageSize(path).let { it.width.toFloat() / it.height }
        return Timeline().also {
            it.ratio = ratio
            // The end time is capped at 5000 ms: a 3200 ms GIF ends at 3200, while a 12000 ms GIF
            // ends at 5000.
            it.end = min((5 * 1000), DurationCache.getDuration(path).toInt())
            it.tracks.add(
                Track2().also { track ->
                    track.clips.add(
                        GifClip2().also { clip ->
                            clip.path = path
                        }
                    )
                }
            )
        }
    }

    private fun buildVideoScene(path: String): Timeline {
        val ratio = VideoUtil.getVideoSize(path).let { it.width.toFloat() / it.height }
        return Timeline().also {
            it.ratio = ratio
            // Uses the same 5000 ms cap as GIFs, applied to the video's duration after converting
            // it to Int.
            it.end = min((5 * 1000), VideoUtil.getDuration(path).toInt())
            it.tracks.add(
                Track2().also { track ->
                    track.clips.add(
                        VideoClip2().also { clip ->
                            clip.path = path
                        }
                    )
                }
            )
        }
    }
}
