package com.bytedance.heycan.publish.edit

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.editor.AudioEditViewModel
import com.bytedance.heycan.publish.editor.MediaEditViewModel
import com.bytedance.heycan.util.media.AudioUtil

class AudioEditFragment : BaseAudioFragment() {

    var wasPlaying = false
    private var viewCreated = false

    override val viewModel: MediaEditViewModel
        get() = createViewModel()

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

        binding.item = editViewModel
        binding.viewModel = publishViewModel
        binding.lifecycleOwner = this

        editViewModel.prepare()

        // setUserVisibleHint can run before the view exists, so the pause and reset there wait for
        // this flag because they touch binding.
        viewCreated = true
    }

    override fun onResume() {
        super.onResume()
        if (wasPlaying) {
            editViewModel.play()
        }
    }

    override fun onPause() {
        super.onPause()
        // The state is read before pausing so onResume resumes only what was playing.
        wasPlaying = editViewModel.isPlaying
        editViewModel.pause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Leaving view stops playback and rewinds both the player and the seek bar.
        if (!isVisibleToUser && viewCreated) {
            editViewModel.pause()
            editViewModel.seekTo(0)
            binding.seekBar.progress = 0
        }
    }

    private fun setupViews() {
        binding.seekBar.progress = 0
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.leftTime.text = editViewModel.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Dragging pauses playback; the previous state decides whether onStopTrackingTouch
                // resumes.
                wasPlaying = editViewModel.isPlaying
                editViewModel.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is relative to the trim start, so the offset is added: a startOffset of
                // 5000 and progress 2000 seek to 7000.
                editViewModel.seekTo((seekBar?.progress ?: 0) + editViewModel.startOffset)
                if (wasPlaying) {
                    editViewModel.play()
                }
            }

        })
        mediaPath?.let {
            val duration = AudioUtil.getDurationFromPath(it)
            editViewModel.textLiveData.value = editViewModel.formatTime(duration.toInt())
            editViewModel.durationLiveData.value = duration.toInt()
            editViewModel.stopPosition = duration.toInt()

            // Audio longer than 60 seconds is trimmed to its first minute
            binding.root.post {
                if (duration > 60000) {
                    setTrimRange(0, 60000)
                }
            }
        }
    }

    fun createViewModel(): AudioEditViewModel {
        return AudioEditViewModel()
    }


    override fun getLayoutId() = R.layout.fragment_audio_media_publish_edit

    override fun onDestroy() {
        super.onDestroy()
        editViewModel.release()
    }

    override fun onSceneUpdated(sceneWidget: Timeline) {
        setTrimRange(sceneWidget.begin, sceneWidget.end)
    }

    /**
     * The seek bar spans only the trimmed length. For example, 10000 to 40000 gives max and
     * duration 30000, with the left time reset to 0.
     */
    fun setTrimRange(start: Int, end: Int) {
        editViewModel.startOffset = start
        editViewModel.stopPosition = end

        binding.leftTime.text = editViewModel.formatTime(0)
        editViewModel.textLiveData.value = editViewModel.formatTime(end - start)
        editViewModel.seekTo(start)
        editViewModel.durationLiveData.postValue(end - start)
        editViewModel.playingLiveData.postValue(false)
        binding.seekBar.max = end - start
    }

    override fun loadDuration() {
        mediaPath?.let {
            val duration = AudioUtil.getDurationFromPath(it)
            editViewModel.textLiveData.value = editViewModel.formatTime(duration.toInt())
            editViewModel.durationLiveData.value = duration.toInt()
            editViewModel.stopPosition = duration.toInt()

            // Same one-minute cap as in setupViews, deferred through the view's message queue.
            binding.root.post {
                if (duration > 60000) {
                    setTrimRange(0, 60000)
                }
            }
        }
    }

}
