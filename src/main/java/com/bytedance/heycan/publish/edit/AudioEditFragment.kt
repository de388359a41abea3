/*
 * Edits one audio item of a publish flow, taking the media as a parcelable argument and binding a
 * seek bar and description text to an AudioEditViewModel. Trim bounds live in the model as
 * startOffset and stopPosition. The seek bar runs from 0 to their difference, so its progress is
 * relative and is shifted by startOffset before seeking. Durations above 60000 are cut to the
 * first 60000 after layout, and timeline updates reset the range through setTrimRange. wasPlaying
 * is shared by lifecycle pauses and seek-bar drags, so playback restarts only if it was running
 * before.
 */
package com.bytedance.heycan.publish.edit

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.databinding.ItemDetailBinding
import com.bytedance.heycan.publish.editor.AudioEditViewModel
import com.bytedance.heycan.util.media.AudioUtil

class AudioEditFragment : BaseAudioFragment<AudioEditViewModel, ItemDetailBinding>() {

    /**
     * Set when playback is paused by onPause or a drag start, then read on resume or drag end to
     * decide whether to play again.
     */
    var wasPlaying = false

    companion object {
        fun newInstance(media: Media) =
            AudioEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("media", media)
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        binding.setItem(publishEditViewModel)
        binding.setViewModel(publishViewModel)
        binding.lifecycleOwner = this

        publishEditViewModel.prepare()

        // setUserVisibleHint touches the binding and player only after this is true.
        viewCreated = true
    }

    override fun onResume() {
        super.onResume()
        if (wasPlaying) {
            publishEditViewModel.play()
        }
    }

    override fun onPause() {
        super.onPause()
        wasPlaying = publishEditViewModel.isPlaying()
        publishEditViewModel.pause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Leaving view rewinds to the trim start and zeroes the seek bar, so the item starts from
        // the beginning when shown again.
        if (!isVisibleToUser && viewCreated) {
            publishEditViewModel.pause()
            publishEditViewModel.seekTo(publishEditViewModel.startOffset)
            binding.seekBar.progress = 0
        }
    }

    private fun setupViews() {
        binding.seekBar.progress = 0
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.descText.text = publishEditViewModel.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                wasPlaying = publishEditViewModel.isPlaying()
                publishEditViewModel.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is relative to the trim start: with startOffset 5000 and progress 2000,
                // the player seeks to 7000.
                publishEditViewModel.seekTo((seekBar?.progress ?: 0) + publishEditViewModel.startOffset)
                if (wasPlaying) {
                    publishEditViewModel.play()
                }
            }

        })
        mediaPath?.let {
            val duration = AudioUtil.getDurationFromPath(it)
            publishEditViewModel.textLiveData.value = publishEditViewModel.formatTime(duration.toInt())
            publishEditViewModel.durationLiveData.value = duration.toInt()
            publishEditViewModel.stopPosition = duration.toInt()

            // Audio longer than 60 seconds is trimmed to its first minute
            binding.root.post {
                if (duration > 60000) {
                    setTrimRange(0, 60000)
                }
            }
        }
    }

    override fun createViewModel(): AudioEditViewModel {
        return AudioEditViewModel()
    }


    override fun getLayoutId() = R.layout.fragment_audio_media_publish_edit

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only here, not in onPause, so a pause keeps it ready for
        // onResume.
        publishEditViewModel.release()
    }

    override fun onSceneUpdated(timeline: Timeline) {
        setTrimRange(timeline.begin, timeline.end)
    }

    fun setTrimRange(start: Int, end: Int) {
        publishEditViewModel.startOffset = start
        publishEditViewModel.stopPosition = end

        // The position text restarts at 0 while textLiveData shows the trimmed length; start 10000
        // and end 40000 give 30000 for that text and the seek bar max.
        binding.descText.text = publishEditViewModel.formatTime(0)
        publishEditViewModel.textLiveData.value = publishEditViewModel.formatTime(end - start)
        publishEditViewModel.seekTo(start)
        // These use postValue, unlike the setValue call above, so observers receive them on a
        // later main-thread pass.
        publishEditViewModel.durationLiveData.postValue(end - start)
        publishEditViewModel.playingLiveData.postValue(false)
        binding.seekBar.max = end - start
    }

    override fun loadDuration() {
        mediaPath?.let {
            val duration = AudioUtil.getDurationFromPath(it)
            publishEditViewModel.textLiveData.value = publishEditViewModel.formatTime(duration.toInt())
            publishEditViewModel.durationLiveData.value = duration.toInt()
            publishEditViewModel.stopPosition = duration.toInt()

            // Posted so setTrimRange runs after the view is laid out; a 90000 duration becomes the
            // range 0 to 60000.
            binding.root.post {
                if (duration > 60000) {
                    setTrimRange(0, 60000)
                }
            }
        }
    }

}
