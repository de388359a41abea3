/*
 * Ties the media edit fragment's view model LiveData to its player, seek bar, crop view and text
 * clips. A play button click only dispatches viewModel.playing, and PlayStateObserver then calls
 * play or pause and updates the button. The crop, preview and progress observers each dispatch
 * playing as false before changing the view, so playback also stops through PlayStateObserver.
 * TrimRangeObserver sets the seek bar range and seekBarOffset, which the crop and progress
 * observers subtract from the player position.
 */
package com.bytedance.heycan.editor.mediaedit

import android.graphics.RectF
import android.os.Build
import android.view.View
import androidx.lifecycle.Observer
import com.bytedance.dreamworks.element.TextTemplateClip
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.util.report.ReportManager

/**
 * Only flips viewModel.playing; PlayStateObserver does the actual play or pause.
 */
class PlayButtonClickListener(private val fragment: MediaEditFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        Logger2.info("MediaEditor", "playbtn click, isPlaying:${fragment.player.isPlaying()}")
        // The play icon is set here at once, so it flips even before the playing change is
        // observed; the action param is put before the event is reported.
        if (fragment.player.isPlaying()) {
            fragment.dataBinding.ivPlay.show()
            fragment.viewModel.playing.dispatchValue(false)
            ReportManager.putParam("action", "pause")
        } else {
            fragment.dataBinding.ivPlay.hide()
            fragment.viewModel.playing.dispatchValue(true)
            ReportManager.putParam("action", "play")
        }
        ReportManager.reportEvent("edit_play_click", fragment.requireActivity())
    }
}

/**
 * Updates only the button for the playing value and never starts or pauses the player.
 */
class PlayStateSyncObserver(private val fragment: MediaEditFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.updatePlayButton(value)
    }
}

class PlayStateObserver(private val fragment: MediaEditFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            fragment.play()
        } else {
            fragment.pause()
        }
        fragment.updatePlayButton(value)
    }
}

class PairStateObserver(private val fragment: MediaEditFragment) : Observer<Pair<Boolean, Boolean>> {
    override fun onChanged(value: Pair<Boolean, Boolean>) {
        // A true first enters cropping: playback stops, the crop view's visibility follows second,
        // and the bar jumps to the player's position. A false first finishes cropping.
        if (value.first) {
            fragment.viewModel.playing.dispatchValue(false)
            fragment.setCropVisible(value.second)
            // seekBarOffset is 0 on API 26+, where the bar's own min carries the trim start.
            fragment.seekBar.progress = fragment.player.getCurrentPosition() - fragment.seekBarOffset
        } else {
            fragment.finishCropping()
        }
    }
}

class ShowPreviewObserver(private val fragment: MediaEditFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // A false value does nothing, so the controls stay as they are.
        if (value) {
            fragment.showPlayControls()
            fragment.viewModel.playing.dispatchValue(false)
        }
    }
}

class ShowProgressObserver(private val fragment: MediaEditFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Pauses first, so the bar position taken from the player below does not keep moving.
        if (value) {
            fragment.viewModel.playing.dispatchValue(false)
            fragment.showTextLayer()
            fragment.seekBar.progress = fragment.player.getCurrentPosition() - fragment.seekBarOffset
        }
    }
}

class ReadyObserver(private val fragment: MediaEditFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            fragment.resetRotation()
        }
    }
}

class TrimRangeObserver(private val fragment: MediaEditFragment) : Observer<Pair<Long, Long>> {
    override fun onChanged(value: Pair<Long, Long>) {
        Logger2.info("MediaEditor", "trimmingLiveData got $value")
        // A negative start moves the whole range right and keeps its length: (-200, 3000) becomes
        // (0, 3200).
        var startMs = value.first.toInt()
        var endMs = value.second.toInt()
        if (startMs < 0) {
            endMs += -startMs
            startMs = 0
        }

        // SeekBar.setMin is used only from API 26. Below that the bar starts at 0, so positions
        // are shifted: range (500, 3000) gives max 2500 and offset 500, and position 1200 shows
        // as 700.
        val seekBar = fragment.seekBar
        if (Build.VERSION.SDK_INT >= 26) {
            // The bar clamps min to max and max to min, so the old range is opened first.
            seekBar.min = 0
            seekBar.max = endMs
            seekBar.min = startMs
        } else {
            fragment.seekBarOffset = startMs
            seekBar.max = endMs - startMs
        }

        // Move every text template to the trimmed range
        for (textClip in fragment.editView.findElements(TextTemplateClip::class.java)) {
            textClip.startTimeMs = startMs
            val duration = endMs - startMs
            // The text data takes seconds and the clip takes milliseconds: the range (500, 3000)
            // gives 2.5 and 2500.
            textClip.textData.duration = duration.toDouble() / 1000
            textClip.duration = duration
        }
    }
}

class EditorRectObserver(private val fragment: MediaEditFragment) : Observer<RectF> {
    /**
     * The seek bar is laid out again each time the editor's rect changes.
     */
    override fun onChanged(value: RectF) {
        fragment.layoutSeekBar(value)
    }
}

/** The crop frame is what gets exported. */
class ExportRectObserver(private val fragment: MediaEditFragment) : Observer<RectF> {
    override fun onChanged(value: RectF) {
        fragment.editView.setExportRect(value)
    }
}
