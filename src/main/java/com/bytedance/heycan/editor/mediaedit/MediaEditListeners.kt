package com.bytedance.heycan.editor.mediaedit

import com.bytedance.heycan.editor.adjust.AngleChangeListener
import com.bytedance.heycan.editor.adjust.RatioSelectListener
import com.bytedance.heycan.editor.adjust.RatioType
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.GifFrame

/** The angle dial and the rotate button of the adjust panel, applied to the preview. */
class EditorCallbackAdapter(private val fragment: MediaEditFragment) : AngleChangeListener {
    private var lastAngle = 0f

    override fun onRotateClick(clockwise: Boolean) {
        fragment.cropView.rotate90(clockwise)
        fragment.viewModel.edited.value = true
    }

    override fun onSliderStart() {
        fragment.cropView.beginCropAnimation()
    }

    override fun onAngleChanged(angle: Float, dragOffset: Float, isDragging: Boolean) {
        fragment.rotateClip(lastAngle, angle, false)
        lastAngle = angle
        fragment.viewModel.edited.value = true
    }

    override fun onSliderEnd() {
        fragment.cropView.endCropAnimation()
    }
}

/** The ratio chosen in the adjust panel, applied to the crop frame. */
class EditRatioListener(private val fragment: MediaEditFragment) : RatioSelectListener {
    override fun onRatioSelected(ratioType: RatioType, suppressRatioEvent: Boolean) {
        fragment.setCropRatio(ratioType, suppressRatioEvent)
        if (!suppressRatioEvent) fragment.viewModel.edited.value = true
    }
}

/** The GIF's frames, for the trimming strip, from the host's GIF frame loader. */
class GifFrameProvider(private val fragment: MediaEditFragment) : MediaEditFragment.FrameProvider {
    override fun loadFrames(callback: (List<GifFrame>) -> Unit) {
        EditorConfig.loadGifFrames(fragment.filePath, callback)
    }
}
