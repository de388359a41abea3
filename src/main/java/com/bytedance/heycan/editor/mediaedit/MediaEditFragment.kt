/*
 * Hosts the media editor screen: a SceneEditView showing one image, video or GIF clip, a CropView
 * for framing it and a text layer above both. onCreateView wires EditorViewModel observers, and
 * once the edit view is laid out, loadMediaInfo reads the media size, fits it into the area
 * between the top and bottom margins, imports or adds the clip, binds the text layer, then binds
 * the crop view. The crop view's gesture callbacks (zoomBy, panBy, moveTo, setRotateTo and the
 * rest) write straight to that clip, so nothing that touches clip may run before loadMediaInfo has
 * set it. exportProject turns the scene and crop frame into the JSON that is returned.
 */
package com.bytedance.heycan.editor.mediaedit

import android.animation.ValueAnimator
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.util.SizeF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.SeekBar
import androidx.core.view.doOnLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bytedance.dreamworks.IPlayer
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.Track
import com.bytedance.dreamworks.element.GifClip
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.editor.EditorViewModel
import com.bytedance.heycan.editor.MediaEditorActivity
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.EditorItem
import com.bytedance.heycan.editor.effect.GifFrame
import com.bytedance.heycan.editor.binding.FragmentEditTextureViewBinding
import com.bytedance.heycan.editor.export.ExportCounter
import com.bytedance.heycan.editor.export.ExportReadiness
import com.bytedance.heycan.editor.export.JsonExportable
import com.bytedance.heycan.editor.i.MediaBoundingBox
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.editor.adjust.AngleChangeListener
import com.bytedance.heycan.editor.adjust.RatioSelectListener
import com.bytedance.heycan.editor.adjust.RatioType
import com.bytedance.heycan.editor.view.AutoRefreshSeekBar
import com.bytedance.heycan.editor.view.CropView
import com.bytedance.heycan.editor.view.EditCallback
import com.bytedance.heycan.editor.view.ItemCallback
import com.bytedance.heycan.editor.view.ScaleRotateListener
import com.bytedance.heycan.editor.view.TextEventDistributorView
import com.bytedance.heycan.ui.dpToPx
import com.bytedance.heycan.util.GeometryUtils
import com.bytedance.heycan.util.launchUi
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.util.withIo
import com.bytedance.heycan.util.withUi
import kotlinx.coroutines.Job
import org.json.JSONObject
import java.io.File
import kotlin.math.roundToInt

class MediaEditFragment : Fragment(), SeekBar.OnSeekBarChangeListener,
    ScaleRotateListener, ItemCallback, EditCallback {

    private val fpsMonitor = EditorConfig.fpsTracker

    /**
     * Set only by importScene or the add*Clip methods; loadMediaInfo, exportProject and
     * showCropView check ::clip.isInitialized, while the gesture callbacks read it directly.
     */
    private lateinit var clip: VisibleClip
    lateinit var filePath: String
    /**
     * Starts as free; onScaleEnd and onFlags report "free_size" only while it is still RATIO_FREE,
     * and exportProject reports its key once edited.
     */
    private var cropRatio = RatioType.RATIO_FREE
    private var isImageClip = false

    /**
     * Set from the clip type in loadMediaInfo; it gates every seek bar layout and visibility
     * change.
     */
    var isVideoOrGif = false
    /**
     * Raised by hideCropView in place of showing the text layer while isCropping is true.
     */
    var isPendingTextLayout = false
    var isCropping = false
    /**
     * Added to the seek bar progress before seeking, only below SDK 26.
     */
    var seekBarOffset = 0
    var importParam = ""
    /**
     * Only isReady() is read, reported as is_time_tailor 1 or 0.
     */
    var timeTailor: ExportReadiness? = null

    /**
     * Activity-scoped, so the LiveData observed in initViews is shared with anything else using
     * this activity's provider.
     */
    val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(EditorViewModel::class.java)
    }

    /**
     * Built directly rather than through a ViewModelProvider, so it and its scale lock live only
     * as long as this fragment instance.
     */
    val calculator by lazy {
        CropViewModel()
    }

    private val clipEditHelper by lazy {
        ClipEditHelper()
    }

    lateinit var dataBinding: FragmentEditTextureViewBinding

    val cropView: CropView get() = dataBinding.cropView

    @Suppress("MemberVisibilityCanBePrivate")
    val textEventView: TextEventDistributorView get() = dataBinding.eventDistributor

    val seekBar: AutoRefreshSeekBar get() = dataBinding.seekbar

    val editView: SceneEditView get() = dataBinding.editView

    val player: IPlayer get() = editView.player

    /**
     * Used by layoutSeekBar for the seek bar's side and bottom spacing.
     */
    private val edgeInset = dpToPx(23)

    /**
     * Set at the start of loadMediaInfo; bindCropView, which launchUpdate runs at the end of
     * loadMediaInfo, depends on it.
     */
    private lateinit var originMediaRect: RectF

    /** Height of the area above the media, also used to place the play button. */
    val seekBarMargin: Float by lazy {
        resources.getDimension(R.dimen.editor_top_margin)
    }

    val cropRatioListener: AngleChangeListener = EditorCallbackAdapter(this)

    val cropFrameListener: RatioSelectListener = EditRatioListener(this)

    val frameProvider: FrameProvider = GifFrameProvider(this)

    /** Space available for laying out the media. */
    val mediaSize: SizeF by lazy {
        // The media area leaves seekBarMargin free above and below. Being lazy, it is fixed by its
        // first read, so it is first read once the view is laid out (loadMediaInfo starts then).
        SizeF(editView.width.toFloat(), editView.height - seekBarMargin * 2)
    }

    /**
     * Full-width band between the top and bottom margins; with editView 1080x1920 and margin 200,
     * mediaSize is 1080x1520 and this rect is (0, 200, 1080, 1720).
     */
    private val defaultCropRect: RectF by lazy {
        RectF(0f, seekBarMargin, mediaSize.width, seekBarMargin + mediaSize.height)
    }

    /**
     * Optional; its JSON, or null when never set, goes into buildSceneParam on export.
     */
    private var cropFrameExporter: JsonExportable? = null

    fun setCropExporter(cropFrameExporter: JsonExportable) {
        this.cropFrameExporter = cropFrameExporter
    }

    companion object Factory {
        /**
         * filePath is lateinit, so instances must come from here or set it before the edit view
         * finishes layout.
         */
        fun create(filePath: String, importParam: String) = MediaEditFragment().apply {
            this.filePath = filePath
            this.importParam = importParam
        }

        /**
         * paddingLarge is the horizontal and paddingSmall the vertical inset for crop bounds and
         * the safe scale.
         */
        @JvmField
        val paddingLarge = dpToPx(15).toFloat()

        @JvmField
        val paddingSmall = dpToPx(10).toFloat()
    }

    interface FrameProvider {
        fun loadFrames(callback: (List<GifFrame>) -> Unit)
    }

    /**
     * loadMediaInfo waits for doOnLayout because the lazy mediaSize reads editView's width and
     * height, which are zero before layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dataBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_edit_texture_view, container, false
        )
        dataBinding.setViewModel(viewModel)
        dataBinding.lifecycleOwner = requireActivity()
        initViews()
        editView.doOnLayout { launchUi { loadMediaInfo() } }
        return dataBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // editView.hasRelease is set from here, and loadMediaInfo and the add*Clip methods check
        // it before touching the view. The player's listeners go first, while the editor they
        // belong to is alive.
        player.release()
        editView.release()
    }

    /**
     * The play icon's top margin is half of (seekBarMargin - paddingSmall); margin 200 and padding
     * 30 give 85.
     */
    private fun initViews() {
        (dataBinding.ivPlay.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
            lp.topMargin = (seekBarMargin - paddingSmall).toInt() / 2
        }
        seekBar.progress = 0
        seekBar.setOnSeekBarChangeListener(this)

        // Export rect tracking is registered here; loadMediaInfo adds a second frameRect observer
        // later.
        cropView.frameRect.observe(viewLifecycleOwner, ExportRectObserver(this))

        dataBinding.editView.setOnClickListener(PlayButtonClickListener(this))

        viewModel.playing.observe(viewLifecycleOwner, PlayStateObserver(this))

        viewModel.trimPreviewPlaying.observe(viewLifecycleOwner, PlayStateSyncObserver(this))

        viewModel.trimmingSelected.observe(viewLifecycleOwner, ShowPreviewObserver(this))

        viewModel.ratioState.observe(viewLifecycleOwner, PairStateObserver(this))

        viewModel.textEditSelected.observe(viewLifecycleOwner, ShowProgressObserver(this))

        viewModel.cropRange.observe(viewLifecycleOwner, TrimRangeObserver(this))

        viewModel.resetRequested.observe(viewLifecycleOwner, ReadyObserver(this))

        // Prepared after every observer is registered.
        editView.prepare()
    }

    fun startPlayer() {
        player.start()
    }

    fun stopPlayer() {
        player.stop()
    }

    fun play() = startPlayer()

    fun pause() = stopPlayer()

    /** The play icon shows while playback is paused. */
    fun updatePlayButton(isPlay: Boolean) {
        if (isPlay) dataBinding.ivPlay.hideGone() else dataBinding.ivPlay.show()
    }

    fun showTextLayer() = textEventView.show()

    /**
     * Runs on the UI coroutine after layout; the media size is read on the IO dispatcher first.
     */
    private suspend fun loadMediaInfo() {
        val startTime = System.currentTimeMillis()
        val mediaSize = withIo { MimeTypes.getMediaSize(filePath) }
        originMediaRect = computeOriginRect(mediaSize)

        // setMuted receives true unless ExportCounter.count is 1 or 2.
        val editable = ExportCounter.count != 1 && ExportCounter.count != 2
        player.setMuted(editable)

        // Checked after the IO suspension, since the view may have been released while the size
        // was being read.
        if (editView.hasRelease) {
            return
        }
        cropView.frameRect.observe(viewLifecycleOwner, EditorRectObserver(this))

        var duration = 0L
        withUi {
            // A clip's position is the top-left of its unscaled bounds (the anchor only centres
            // scale and rotation), as the crop view's origin box and reset take it.
            val rect = originMediaRect
            // An import param that fails to produce a clip falls back to adding the file by type,
            // with video tested before GIF.
            if (importParam.isEmpty() || !importScene()) when {
                MimeTypes.isVideo(filePath) ->
                    addVideoClip(filePath, rect, rect.left, rect.top, MimeTypes.getDuration(filePath))
                MimeTypes.isGif(filePath) ->
                    addGifClip(filePath, rect, rect.left, rect.top, MimeTypes.getDuration(filePath))
                else -> addImageClip(filePath, rect, rect.left, rect.top)
            }
        }
        // Reached even when no clip was added, so listeners learn of the load before the early
        // return below.
        viewModel.notifyMediaLoaded()
        editView.setExportRect(originMediaRect)

        // Without a clip, the type flags, text binding, crop binding and page reports are all
        // skipped.
        if (!::clip.isInitialized) {
            return
        }

        when (clip) {
            is VideoClip -> {
                isVideoOrGif = true
                isImageClip = false
                duration = withIo { MimeTypes.getDuration(filePath) }
                reportCategory("video", duration)
            }
            is GifClip -> {
                isVideoOrGif = true
                isImageClip = false
                duration = withIo { MimeTypes.getDuration(filePath) }
                reportCategory("gif", duration)
            }
            is ImageClip -> {
                isVideoOrGif = false
                isImageClip = true
                ReportManager.putParam("category", "photos")
            }
        }

        // Video and GIF clips are scaled so the crop rect fits defaultCropRect; image clips are
        // left unscaled here.
        if (!isImageClip) {
            val scale = calculator.computeFitScale(cropView.cropRect, defaultCropRect)
            clipEditHelper.updateClip(editView, clip, cropView, scale, true)
        }

        // Taken from the file path rather than from the clip's type.
        val isImage = !MimeTypes.isVideo(filePath) && !MimeTypes.isGif(filePath)
        textEventView.bind(
            editCallback = this,
            itemCallback = this,
            keyboardVisible = viewModel.keyboardVisible,
            confirmedText = viewModel.confirmedText,
            selectionChanged = viewModel.textSelection,
            editTextRequest = viewModel.editTextRequest,
            panelCollapsed = viewModel.panelCollapsed,
            editView = editView,
            isImage = isImage,
            importDuration = duration,
            maxRect = cropView.cropRect
        )
        textEventView.reportEditState(this)
        textEventView.reportEditState(null)
        // Crop binding runs as a separate UI job after the text layer is bound to the crop rect.
        launchUpdate()
        ReportManager.putParam("is_text_rotated", "0", requireActivity())
        ReportManager.putParam("is_text_rotated", "0", null)
        ReportManager.putParam("from_page", "material_info_page")
        // Integer division by 1000, so 2,499 bytes reports "2".
        ReportManager.putParam("material_size", (File(filePath).length() / 1000).toString())
        val index = filePath.lastIndexOf(".")
        // With no dot, lastIndexOf gives -1 and the whole path becomes the suffix.
        val suffix = filePath.substring(index + 1)
        ReportManager.putParam("material_format", suffix)
        ReportManager.putParam("resolution", "${mediaSize.width}X${mediaSize.height}")
        ReportManager.putParam("resolution_width", mediaSize.width)
        ReportManager.putParam("resolution_height", mediaSize.height)
        ReportManager.reportEvent("edit_page_show", requireActivity())
        val cost = System.currentTimeMillis() - startTime
        Logger2.debug("MediaEditor", "init editor cost time: $cost")
        ReportManager.putParam("cost_time", cost)
        ReportManager.putParam("pixel", mediaSize.width * mediaSize.height)
        ReportManager.reportEvent("tech_edit_render_cost", this)
    }

    /**
     * A scene exported before comes back with its clips; the last image, video or GIF clip becomes
     * the one edited. Returns false when the scene holds none of them.
     */
    private fun importScene(): Boolean {
        // Existing tracks are cleared first so the imported scene replaces them.
        editView.clearTracks()
        val timeline = Timeline().apply { fromJson(JSONObject(importParam)) }
        editView.importSceneFromWidget(timeline, true, false)
        // Every matching clip overwrites clip, so the last one visited is kept.
        editView.forEachClip {
            if (it is ImageClip || it is VideoClip || it is GifClip) {
                clip = it as VisibleClip
            }
        }
        var countLayer = 0
        // clip_count counts every clip, text included, not only media clips.
        editView.forEachClip {
            countLayer++
        }
        ReportManager.putParam("clip_count", countLayer)
        return ::clip.isInitialized
    }

    private fun reportCategory(category: String, duration: Long) {
        ReportManager.putParam("category", category)
        ReportManager.putParam("material_duration", duration)
    }

    /**
     * The fit rect is relative to the media area, so it is moved down by seekBarMargin; media
     * 1000x500 in 1080x1520 fits at height 540 with top 490, which becomes 690.
     */
    private fun computeOriginRect(mediaSize: Size): RectF {
        val rect = calculator.computeFitRect(mediaSize, this.mediaSize)
        return RectF(
            rect.left, rect.top + seekBarMargin,
            rect.right, rect.bottom + seekBarMargin
        )
    }

    /**
     * Returns when detached. The crop view's origin crop rect is originMediaRect shrunk by the
     * safe scale, and its origin box carries that scale with originMediaRect's top-left. Width
     * 1080 filling mediaSize with paddingLarge 45 gives 990/1080 ≈ 0.917.
     */
    fun bindCropView() {
        val activity = activity ?: return
        cropView.bind(
            activity,
            SizeF(originMediaRect.width(), originMediaRect.height()),
            calculator.insetRect(defaultCropRect, paddingLarge, paddingSmall),
            this,
            this,
            this
        )
        val scale = calculator.computeSafeScale(originMediaRect, mediaSize, SizeF(paddingLarge, paddingSmall))
        cropView.setOriginCropRect(calculator.shrinkRect(originMediaRect, scale))
        cropView.setOriginBoundingBox(calculator.createTransformState(scale, originMediaRect.left, originMediaRect.top))
        cropView.cropRect = originMediaRect
        viewModel.notifyCropViewBound()
    }

    fun launchUpdate(): Job = launchUi { bindCropView() }

    /**
     * Builds a from/to state for each visible clip with a bounding box and plays them together
     * over 0..1 with a decelerating curve.
     */
    fun animateClipsScale(scaleFactorX: Float, scaleFactorY: Float, duration: Long) {
        val center = cropView.cropRect
        val animationList = editView.findElements(VisibleClip::class.java)
            .mapNotNull { clip ->
                val fromBound = clip.getBoundingBox() ?: return@mapNotNull null
                val from = ClipAnimationState(
                    clip = clip,
                    scaleX = clip.scaleX,
                    scaleY = clip.scaleY,
                    translateX = clip.x,
                    translateY = clip.y,
                    anchor = clip.anchorPoint
                )
                when (clip) {
                    // keep the text at the same relative position inside the crop rect while it scales
                    is TextTemplateClip -> {
                        // Moves the text as though its centre were scaled about the crop centre.
                        // Crop height 1000, top 0, factor 0.8 and dy 250 give 500 - 400 + 200 -
                        // 250 = 50, matching 500 + (250 - 500) * 0.8 = 300.
                        val boundCenter = fromBound.center
                        val dy = boundCenter.y - center.top
                        val halfHeight = center.height() / 2
                        val scaledHalfHeight = halfHeight * scaleFactorY
                        val translateBottom = center.height() / 2 - scaledHalfHeight + dy * scaledHalfHeight / halfHeight - dy
                        val dx = boundCenter.x - center.left
                        val halfWidth = center.width() / 2
                        val scaledHalfWidth = halfWidth * scaleFactorX
                        val translateRightX = center.width() / 2 - scaledHalfWidth + dx * scaledHalfWidth / halfWidth - dx
                        val to = ClipAnimationState(
                            clip = clip,
                            scaleX = clip.scaleX * scaleFactorX,
                            scaleY = clip.scaleY * scaleFactorY,
                            translateX = clip.x + translateRightX,
                            translateY = clip.y + translateBottom,
                            anchor = clip.anchorPoint
                        )
                        from to to
                    }
                    else -> {
                        // Other clips keep x and y but move their anchor to the crop centre, so
                        // their scaling is centred there.
                        val anchor = fromBound.let { bound ->
                            GeometryUtils.anchorRatio(bound.lu, bound.ld, bound.ru, PointF(center.centerX(), center.centerY()))
                        }
                        val to = ClipAnimationState(
                            clip = clip,
                            scaleX = clip.scaleX * scaleFactorX,
                            scaleY = clip.scaleY * scaleFactorY,
                            translateX = clip.x,
                            translateY = clip.y,
                            anchor = anchor
                        )
                        from to to
                    }
                }
            }

        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            addUpdateListener(ClipAnimationUpdateListener(animationList))
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    /**
     * Width is the crop width less two insets; the bottom margin is the gap below the crop rect
     * plus one inset. With measured height 1920, rect bottom 1600 and inset 69, that is 389.
     */
    fun layoutSeekBar(rect: RectF) {
        if (!isVideoOrGif) {
            return
        }
        val seekBarWidth = (rect.width() - edgeInset * 2).toInt()
        val seekBarBottom = (dataBinding.editView.measuredHeight - rect.bottom + edgeInset).toInt()
        (seekBar.layoutParams as ViewGroup.MarginLayoutParams).let { lp ->
            lp.bottomMargin = seekBarBottom
            lp.width = seekBarWidth
            seekBar.layoutParams = lp
        }
    }

    fun resetRotation() {
        clip.rotation = 0f
        cropView.resetToOrigin()
    }

    /**
     * Returns an empty string with no clip. The thumbnail export to the intent's thumb_path, or ""
     * when absent, reports only to the log callback.
     */
    fun exportProject(): String {
        if (!::clip.isInitialized) {
            return ""
        }
        val startTime = System.currentTimeMillis()
        val thumbPath = requireActivity().intent.getStringExtra("thumb_path") ?: ""
        // The thumbnail is exported at 200 while the scene JSON is built below.
        editView.exporter.exportImage(thumbPath, 200) { result ->
            Logger2.debug("MediaEditor", "export thumbnail $thumbPath result: $result")
        }
        ReportManager.putParam("is_time_tailor", if (timeTailor?.isReady() == true) 1 else 0)
        ReportManager.putParam("is_rotated", if (clip.rotation == 0f) 0 else 1)
        // The ratio key is reported only once the frame has been edited, and -1 otherwise.
        val display: Any = if (viewModel.edited.value == true) cropRatio.key else -1
        ReportManager.putParam("display_size_edit", display, requireActivity())
        ReportManager.putParam("display_size_edit", display)
        with(textEventView) {
            reportEditState(null)
            reportEditState(requireActivity())
        }
        val sceneJson = editView.toJson()
        // The returned JSON comes from buildSceneParam applied to the scene JSON and the crop
        // exporter's JSON.
        val exportJson = viewModel.buildSceneParam(JSONObject(sceneJson), cropFrameExporter?.toJson())
        var count = 0
        editView.forEachClip {
            count++
        }
        ReportManager.putParam("cost_time", System.currentTimeMillis() - startTime)
        ReportManager.putParam("clip_count", count)
        ReportManager.reportEvent("tech_edit_export_cost", requireActivity())
        return exportJson
    }

    fun showPlayControls() {
        dataBinding.ivPlay.show()
        textEventView.hideGone()
    }

    fun setCropVisible(show: Boolean) {
        showCropView(show)
        dataBinding.ivPlay.hideGone()
        textEventView.hideGone()
    }

    fun refreshCropView() {
        updateCropView()
    }

    fun finishCropping() {
        hideCropView()
        dataBinding.ivPlay.hideGone()
    }

    fun rotateClip(fromAngle: Float, toAngle: Float, animate: Boolean) {
        // Applies only the difference between angles, so the clip turns by toAngle - fromAngle
        // from its current rotation.
        val rotateBetween = { start: Float, end: Float ->
            clip.rotation = clip.rotation + (end - start)
        }
        if (!animate) {
            rotateBetween(fromAngle, toAngle)
        } else {
            val angleAnimation = ValueAnimator.ofFloat(fromAngle, toAngle)
            var lastAngle = fromAngle
            // Each frame adds the step since the previous one; frames 0, 30 and 90 add 30 and then
            // 60.
            angleAnimation.addUpdateListener { animation ->
                val angle = animation.animatedValue as Float
                rotateBetween(lastAngle, angle)
                lastAngle = angle
            }
            angleAnimation.interpolator = DecelerateInterpolator()
            angleAnimation.duration = 300L
            angleAnimation.start()
        }
    }

    fun setCropRatio(ratio: RatioType, suppressRatioEvent: Boolean) {
        cropRatio = ratio
        // Every branch yields ratio.value.
        val ratioValue = when (ratio) {
            RatioType.RATIO_FREE -> RatioType.RATIO_FREE.value
            RatioType.RATIO_ORIGIN -> RatioType.RATIO_ORIGIN.value
            else -> ratio.value
        }
        // A ratio applied from import params (suppressRatioEvent) is only recorded through
        // setCropRatio, and every other change goes through applyCropRatio.
        if (suppressRatioEvent) {
            cropView.setCropRatio(ratioValue)
        } else {
            cropView.applyCropRatio(ratioValue)
        }
    }

    /**
     * show crop
     */
    private fun showCropView(show: Boolean) {
        cropView.show()
        val scale = calculator.computeSafeScale(cropView.cropRect, mediaSize, SizeF(paddingLarge, paddingSmall))
        if (::clip.isInitialized.not()) {
            Logger2.error("MediaEditor", "In showCropView  clip is not initialized return")
            return
        }
        clipEditHelper.scaleClip(editView, clip, scale,
            if (show) clipEditHelper.duration else 0L,
            ClipRectCallback(this, show))
        textEventView.refreshSelectedText()
    }

    /**
     * hide crop
     */
    private fun hideCropView() {
        val view = textEventView
        view.layoutParams = view.layoutParams.apply {
            width = editView.width
            height = editView.height
        }
        if (isCropping.not()) {
            view.show()
        } else {
            isPendingTextLayout = true
        }
        textEventView.hideIcons()
        view.setCropRect(cropView.cropRect)
        view.updateBoundsToCrop()
    }

    /**
     * Re-fits the clip only while isCropping is true; FinishCropCallback receives the result.
     */
    private fun updateCropView() {
        if (isVideoOrGif) {
            seekBar.hideGone()
        }
        if (isCropping) {
            val scale = calculator.computeFitScale(cropView.cropRect, defaultCropRect)
            clipEditHelper.updateClip(editView, clip, cropView, scale, false, FinishCropCallback(this))
        }
    }

    override fun setSize(width: Float, height: Float) {
        clip.bounds = RectF(0f, 0f, width, height)
    }

    override fun setAnchor(anchorX: Float, anchorY: Float) {
        clip.anchorPoint = PointF(anchorX, anchorY)
    }

    override fun zoomBy(scaleX: Float, scaleY: Float) {
        clip.scaleX = clip.scaleX * scaleX
        clip.scaleY = clip.scaleY * scaleY
    }

    override fun zoomTo(scaleX: Float, scaleY: Float) {
        clip.scaleX = scaleX
        clip.scaleY = scaleY
    }

    override fun panBy(dx: Float, dy: Float) {
        clip.x = clip.x + dx
        clip.y = clip.y + dy
    }

    override fun moveTo(x: Float, y: Float) {
        clip.x = x
        clip.y = y
    }

    /**
     * Angles above 360 lose whole turns: 450 becomes 90, while 360 stays 360.
     */
    override fun setRotateTo(angle: Float) {
        var deg = angle
        while (deg > 360f) {
            deg -= 360f
        }
        clip.rotation = deg
    }

    override fun reset() {
        clip.resetTransform()
    }

    /**
     * Without a bounding box all corners are zero. The centre takes x from lu and rd but y from ru
     * and ld; width and height are the lu-ru and lu-ld edge lengths, which hold under rotation.
     */
    override fun onSelected(origin: MediaBoundingBox) {
        val bound = clip.getBoundingBox() ?: VisibleClip.BoundingBoxPoint(PointF(), PointF(), PointF(), PointF())
        origin.lu.set(bound.lu)
        origin.ld.set(bound.ld)
        origin.ru.set(bound.ru)
        origin.rd.set(bound.rd)
        val center = origin.center
        val centerX = (bound.lu.x + bound.rd.x) / 2
        val centerY = (bound.ru.y + bound.ld.y) / 2
        center.set(centerX, centerY)
        origin.scale.set(clip.scaleX, clip.scaleY)
        origin.translate.set(clip.x, clip.y)
        origin.rotation = clip.rotation
        origin.width = GeometryUtils.distance4(bound.lu.x, bound.lu.y, bound.ru.x, bound.ru.y)
        origin.height = GeometryUtils.distance4(bound.lu.x, bound.lu.y, bound.ld.x, bound.ld.y)
    }

    override fun onLockChanged(isLock: Boolean) {
        // Frame timing starts here and stops in onRectChanged.
        fpsMonitor.start("editor_frame_fps")
        if (isVideoOrGif && isLock) {
            seekBar.hideGone()
        }
        textEventView.onCropChangeStart()
    }

    override fun onRectChanged(rect: RectF) {
        fpsMonitor.stop()
        if (isVideoOrGif) {
            layoutSeekBar(rect)
            seekBar.show()
        }
        // Each finished crop change clears the calculator's scale lock.
        calculator.resetScaleLock()
        textEventView.apply {
            onCropChangeEnd()
            updateBounds(rect)
        }
    }

    override fun onDragStart() {
        viewModel.isFrameAdjusting.value = true
    }

    /**
     * The seek bar is laid out even for image clips, where layoutSeekBar returns at once.
     */
    override fun onDragEnd() {
        if (isVideoOrGif) {
            seekBar.show()
        }
        layoutSeekBar(cropView.cropRect)
        viewModel.isFrameAdjusting.value = false
        textEventView.apply {
            onCropChangeEnd()
            restoreTemplateTexts()
        }
    }

    override fun onScaleStart() {
        viewModel.showLoading()
    }

    override fun onScaleEnd() {
        viewModel.hideLoading()
        val function = if (cropRatio == RatioType.RATIO_FREE) "free_size" else "pre_size"
        ReportManager.putParam("function", function)
        ReportManager.putParam("action", "adjust_frame")
        ReportManager.reportEvent("display_editor_click", requireActivity())
    }

    /**
     * Clears edited, so exportProject reports -1 for the ratio.
     */
    override fun onReset() {
        viewModel.showLoading()
        viewModel.edited.value = false
    }

    override fun onMediaTouchStart() {
        textEventView.hideIcons()
    }

    override fun onCropChanged() {
        viewModel.edited.value = true
    }

    override fun onFlags(hasPinched: Boolean, isZoomedOut: Boolean, isScrolled: Boolean) {
        viewModel.hideLoading()
        val function = if (cropRatio == RatioType.RATIO_FREE) "free_size" else "pre_size"
        ReportManager.putParam("function", function)
        // When hasPinched is false the action is "adjust". When hasPinched is true, isZoomedOut chooses between zoom in and
        // zoom out.
        val action = if (hasPinched) { if (isZoomedOut) "zoom_in" else "zoom_out" } else "adjust"
        ReportManager.putParam("action", action)
        ReportManager.reportEvent("display_editor_click", requireActivity())
    }

    /**
     * Only user drags seek: from SDK 26 progress is used as is, below it seekBarOffset is added,
     * so offset 1000 and progress 500 seek to 1500.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Logger2.debug("MediaEditor", "onProgressChanged progress: $progress, fromUser: $fromUser")
        if (fromUser) {
            if (Build.VERSION.SDK_INT >= 26) {
                player.seekTo(progress)
                viewModel.duration.dispatchValue(progress.toLong())
            } else {
                player.seekTo(seekBarOffset + progress)
                viewModel.duration.dispatchValue((progress + seekBarOffset).toLong())
            }
        }
    }

    /**
     * Tells the view model playback stopped when the fragment pauses mid-play.
     */
    override fun onPause() {
        super.onPause()
        if (player.isPlaying()) {
            viewModel.playing.dispatchValue(false)
        }
    }

    /**
     * The text layer is unbound before editView is destroyed; onDestroyView has already released
     * the player and view.
     */
    override fun onDestroy() {
        super.onDestroy()
        textEventView.unbindScene(editView)
        editView.destroy()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun addImageClip(filePath: String, mediaRect: RectF, x: Float, y: Float) {
        if (editView.hasRelease) {
            return
        }
        ImageClip(editView, filePath).apply {
            bounds = RectF(0f, 0f, mediaRect.width(), mediaRect.height())
            anchorPoint = PointF(0.5f, 0.5f)
            this.x = x
            this.y = y
        }.also {
            editView.addTrack(Track(it))
            clip = it
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun addVideoClip(filePath: String, mediaRect: RectF, x: Float, y: Float, duration: Long) {
        if (editView.hasRelease) {
            return
        }
        // Decoder preparation and attach happen at once only when the edit view is already
        // activated.
        VideoClip(editView, filePath, 0,
            Size(mediaRect.width().roundToInt(), mediaRect.height().roundToInt())).apply {
            this.duration = duration.toInt()
            if (editView.activated) {
                prepareDecoder()
                onAttach()
            }
            bounds = RectF(0f, 0f, mediaRect.width(), mediaRect.height())
            anchorPoint = PointF(0.5f, 0.5f)
            this.x = x
            this.y = y
        }.also {
            editView.addTrack(Track(it))
            clip = it
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun addGifClip(filePath: String, mediaRect: RectF, x: Float, y: Float, duration: Long) {
        if (editView.hasRelease) {
            return
        }
        GifClip(editView, filePath, 0).apply {
            this.duration = duration.toInt()
            bounds = RectF(0f, 0f, mediaRect.width(), mediaRect.height())
            anchorPoint = PointF(0.5f, 0.5f)
            this.x = x
            this.y = y
            // Adding a GIF sets the shared player's frame rate to 10.
            editView.player.setFps(10)
        }.also {
            editView.addTrack(Track(it))
            clip = it
        }
    }

    fun onNewTextClick() {
        // Starts a new empty text, not one from a template.
        textEventView.addText("", fromTemplate = false)
        ReportManager.putParam("function", "new")
        ReportManager.putParam("type", "panel")
        ReportManager.reportEvent("text_editor_click", requireActivity())
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun addText(text: String) {
        textEventView.updateSelectedText(text)
    }

    fun addEffect(effect: EditorItem) {
        textEventView.applyEffect(effect)
    }

    fun onCopyClick() {
        textEventView.copySelected()
        (context as? MediaEditorActivity)
            .apply {
                ReportManager.putParam("function", "copy")
                ReportManager.putParam("type", "panel")
                ReportManager.reportEvent("text_editor_click", this)
            }
    }

    fun onDeleteClick() {
        textEventView.removeCurrentItem()
        ReportManager.putParam("function", "delete")
        ReportManager.putParam("type", "panel")
        ReportManager.reportEvent("text_editor_click", requireActivity())
    }

    /**
     * The icon shows only when the activity is paused and forceHide is false; otherwise it is
     * hidden.
     */
    fun onPlayClick(forceHide: Boolean) {
        val lastState = (activity as MediaEditorActivity).isPaused()
        if (!forceHide && lastState) {
            dataBinding.ivPlay.show()
        } else {
            dataBinding.ivPlay.hide()
        }
    }

    override fun onResume() {
        super.onResume()
        // Text playback is paused whenever the fragment resumes.
        textEventView.pausePlayback()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
