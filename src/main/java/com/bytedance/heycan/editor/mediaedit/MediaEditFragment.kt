package com.bytedance.heycan.editor.mediaedit

import android.graphics.RectF
import android.os.Build
import android.util.SizeF
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bytedance.dreamworks.element.GifClip
import com.bytedance.dreamworks.element.ImageClip
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.heycan.diff.ViewKt2
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.ext.hide
import com.bytedance.heycan.ext.show
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

/**
 * 图片编辑
 */
class MediaEditFragment : Fragment() {

    private val uiRes: UiRes by shared()
    private val viewModel: MediaEditViewModel by shared()
    private val importParam: String by viewModel.importParam()
    private val editView: EditView by shared()
    private val player2: Player2 by shared()
    private val filePath: String by argument(MediaEditorActivity.ARG_KEY_FILE_PATH)
    /**
     * Computed once on first access, so later layout changes do not move the editor rect.
     */
    private val editorRect: RectF by lazy(LazyThreadSafetyMode.NONE) {
        calcEditorRect()
    }
    private val paddingLarge: Float by uiRes.floatOnce(R.dimen.mediaedit_padding_large)
    private val paddingSmall: Float by uiRes.floatOnce(R.dimen.mediaedit_padding_small)
    private var clip: VisibleClip? = null

    private val bottomSeekBar: BottomSeekBar
        get() = getBindingBottomContainer().bottomSeekBar
    private val progressSeekBar: ProgressSeekBar
        get() = getBindingBottomContainer().progressSeekBar

    private val cropView: CropView2 by lazyOnce {
        ViewKt2.setId(CropView2(dataBinding.root.context)).also {
            it.setColors(uiRes)
            it.hide()
            dataBinding.root.addView(it)
        }
    }
    private val seekBarMargin: Float by lazy(LazyThreadSafetyMode.NONE) {
        // Computed once, on first read in loadMedia after clip is found, and needs clip non-null
        // then. It is clamped to [0, half the root height], so later changes to clip.y do not
        // change it.
        min(rootView.height() / 2F, max(0F, editorRect.bottom - (editorRect.top + paddingSmall + clip?.y!! * editView.measuredHeight.toFloat()) - bottomSeekBar.height()).toFloat())
    }
    private var progressSeekBarOffset = 0


    /**
     * Only flips viewModel.isPlaying; PlayStateObserver does the actual play or pause.
     */
    inner class PlayButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Logger2.info("MediaEditor", "playbtn click, isPlaying:${player2.isPlaying()}")
            if (player2.isPlaying()) {
                dataBinding.ivPlay.show()
                viewModel.isPlaying.update(false)
                ReportManager.putParam("action", "pause")
            } else {
                dataBinding.ivPlay.hide()
                viewModel.isPlaying.update(true)
                ReportManager.putParam("action", "play")
            }
            ReportManager.reportEvent("edit_play_click", requireActivity())
        }

    }

    /**
     * Unlike PlayStateObserver, this only redraws the button and never starts or pauses the
     * player.
     */
    inner class PlayStateSyncObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            syncPlayState(value)
        }

        private fun syncPlayState(isPlay: Boolean) {
            updatePlayButton(isPlay)
        }
    }

    inner class PlayStateObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            onPlayStateChanged(value)
        }

        private fun onPlayStateChanged(isPlay: Boolean) {
            if (isPlay) {
                play()
            } else {
                pause()
            }
            updatePlayButton(isPlay)

        }

    }

    inner class PairStateObserver : Observer<Pair<Boolean, Boolean>> {
        override fun onChanged(value: Pair<Boolean, Boolean>) {
            onPairStateChanged(value)
        }

        /**
         * first means cropping is active, and playback is paused before entering it; second sets
         * crop view visibility.
         */
        private fun onPairStateChanged(pair: Pair<Boolean, Boolean>) {
            if (pair.first) {
                viewModel.isPlaying.update(false)
                setCropVisible(pair.second)
                // progressSeekBarOffset is 0 on API 26+, where the bar's own min carries the trim
                // start.
                progressSeekBar.setProgress(player2.getCurrentPosition() - progressSeekBarOffset)
            } else {
                finishCropping()
            }
        }
    }


    inner class ShowPreviewObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            onPreviewShown(value)
        }

        private fun onPreviewShown(show: Boolean) {
            if (show) {
                showPlayControls()
                viewModel.isPlaying.update(false)
            }

        }
    }

    inner class ShowProgressObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            onProgressShown(value)
        }

        private fun onProgressShown(show: Boolean) {
            if (show) {
                viewModel.isPlaying.update(false)
                showTextLayer()
                progressSeekBar.setProgress(player2.getCurrentPosition() - progressSeekBarOffset)
            }
        }
    }

    inner class ReadyObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            onReady(value)
        }

        private fun onReady(ready: Boolean) {
            if (ready) {
                resetRotation()
            }
        }
    }

    inner class TrimRangeObserver : Observer<Pair<Long, Long>> {
        override fun onChanged(value: Pair<Long, Long>) {
            onTrimRangeChanged(value)
        }

        private fun onTrimRangeChanged(range: Pair<Long, Long>) {
            Logger2.info("MediaEditor", "trimmingLiveData got $range")
            // A negative start is moved to 0 and the end shifted by the same amount, keeping the
            // duration; (-200, 800) becomes (0, 1000).
            var startMs = range.first.toInt()
            var endMs = range.second.toInt()
            if (startMs < 0) {
                endMs += -startMs
                startMs = 0
            }

            // ProgressSeekBar.setMin is used only from API 26. Below that the bar starts at 0, so
            // positions are shifted: range (500, 3000) gives max 2500 and offset 500, and position
            // 1200 shows as 700.
            if (Build.VERSION.SDK_INT >= 26) {
                progressSeekBar.setMin(range.first.toInt())
                progressSeekBar.setMax(range.second.toInt())
            } else {
                progressSeekBarOffset = range.first.toInt()
                progressSeekBar.setMax(range.second.toInt() - range.first.toInt())
            }

            // Move every text template to the trimmed range
            for (textClip in editView.getClips(TextTemplateClip::class.java)) {
                textClip.setStartTime(startMs)
                val duration = endMs - startMs
                // templateData takes seconds, so 1500 ms becomes 1.5.
                textClip.templateData.setDuration(duration.toDouble() / 1000)
                textClip.setDuration(duration)
            }
        }
    }

    inner class EditorRectObserver : Observer<RectF> {
        override fun onChanged(value: RectF) {
            applyEditorRect(value)
        }

        private fun applyEditorRect(rect: RectF) {
            updateSeekBarLayout(rect)
        }
    }

    private fun loadMedia() {
        lifecycleScope.launch {
            updateCropView()

            if (importParam.isNotEmpty()) {
                editView.clear()
                editView.reset()

                editView.importSceneFromWidget(importParam, true, false)

                // If several image, video or gif clips exist, the last one visited becomes clip.
                editView.forEachClip {
                    if (it is ImageClip || it is VideoClip || it is GifClip) {
                        clip = it as VisibleClip
                    }
                }

                // Without a visual clip nothing is laid out and clip_count is not reported.
                if (clip == null) {
                    return@launch
                }

                // Moves the clip down by half the seek bar margin; this is the first read of
                // seekBarMargin.
                clip!!.y += seekBarMargin / 2F

                // A missing "ratio" falls back to 1.0, a square widget.
                val widgetRatio = JSONObject(importParam).optDouble("ratio", 1.0)
                val editorWidth = editView.measuredWidth.toFloat()
                val editorHeight = editView.measuredHeight.toFloat()

                val maxWidth: Float
                val maxHeight: Float
                val displaySize: SizeF
                // Widget wider than the editor fits by width, otherwise by height leaving room for
                // the seek bar. For a 1000x1500 editor and ratio 1.0 (> 0.667), maxWidth is 1000 -
                // 2 * paddingLarge and displaySize is 1000x1000.
                if (widgetRatio > (editorWidth / editorHeight)) {
                    maxWidth = editorWidth - paddingLarge * 2
                    maxHeight = (maxWidth / widgetRatio).toFloat()
                    displaySize = SizeF(editorWidth, (editorWidth / widgetRatio).toFloat())
                } else {
                    maxHeight = editorHeight - seekBarMargin - paddingSmall * 2
                    displaySize = SizeF((editorHeight * widgetRatio).toFloat(), editorHeight)
                    maxWidth = (maxHeight * widgetRatio).toFloat()
                }

                cropView.setMaxSize(maxWidth, maxHeight)

                editView.render()

                // Clips are scaled from display size to crop size with no animation; a 900 wide
                // crop rect on a 1000 wide display gives 0.9.
                val scl = cropView.cropRect.width() / displaySize.width
                animateClipsScale(scl, scl, 0L)

                editView.refresh()
                var countLayer = 0
                editView.forEachClip {
                    countLayer++
                }
                ReportManager.putParam("clip_count", countLayer)
            } else {
                val left = getOriginMediaRect().left
                val top = getOriginMediaRect().top
                if (MimeTypes.isVideo(filePath)) {
                    addVideoClip(filePath, getOriginMediaRect(), left, top, VideoUtil.getDuration(filePath))
                } else if (MimeTypes.isGif(filePath)) {
                    addGifClip(filePath, getOriginMediaRect(), left, top, ImageUtils.getGifDuration(filePath))
                } else if (MimeTypes.isImage(filePath)) {
                    addImageClip(filePath, getOriginMediaRect(), left, top)
                } else {
                    // Anything other than video, gif or image aborts loading.
                    throw RuntimeException("file path error")
                }
                ReportManager.putParam("clip_count", 1)
            }
        }
    }

}
