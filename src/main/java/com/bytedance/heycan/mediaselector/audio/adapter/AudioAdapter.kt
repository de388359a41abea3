/*
 * Shows audio items in a RecyclerView with two separate selections: a numbered pick checkbox
 * mirrored from the view model's selectedAudioList, and an edit-mode management checkbox whose
 * ticks live in selectedMap and feed deletion. Each viewModel.resetEvent toggles edit mode. The
 * adapter's observer flips editMode and clears ticks, while every holder's own observer unchecks
 * its box and animates its row sideways. The adapter's observer is registered before any holder
 * exists, so holders read the already-flipped flag. Holders register their observers once and act
 * on whichever audio is currently bound.
 */
package com.bytedance.heycan.mediaselector.audio.adapter

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.mediaselector.audio.Audio
import com.bytedance.heycan.mediaselector.audio.AudioCoverLoader
import com.bytedance.heycan.mediaselector.audio.AudioSelectorViewModel
import com.bytedance.heycan.mediaselector.binding.AudioItemBinding
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.util.FileNameHelper
import com.bytedance.heycan.util.thread.MainThreadUtils
import java.io.File
import java.util.LinkedList

class AudioAdapter(
        private val lifecycleOwner: LifecycleOwner,
        private val viewModel: AudioSelectorViewModel
) : RecyclerView.Adapter<AudioAdapter.AudioViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, audio: Audio)
    }

    /**
     * A LinkedList, since insertAudios adds at the head.
     */
    private val audioList = LinkedList<Audio>()
    /**
     * Horizontal scroll offset that reveals the delete area: in edit mode content.scrollX sits at
     * -deleteWidth, otherwise at 0.
     */
    private val deleteWidth = dp(33)
    /**
     * Edit-mode ticks keyed by Audio, kept apart from the view model's numbered selection;
     * unticked entries stay in the map as false.
     */
    private val selectedMap = mutableMapOf<Audio, Boolean>()

    var itemClickListener: OnItemClickListener? = null
    var editMode = false

    init {
        // Entering edit mode resets every tick to false but keeps the keys, so the rows bound
        // later start unticked.
        viewModel.resetEvent.observe(lifecycleOwner, Observer {
            editMode = !editMode
            if (editMode) {
                for (audio in selectedMap.keys) {
                    selectedMap[audio] = false
                }
            }
        })
    }

    fun setAudioList(dataList: List<Audio>) {
        // An empty list is ignored, so this call cannot clear the adapter.
        if (dataList.isEmpty()) return
        audioList.clear()
        audioList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Items go to the head in their given order: inserting [a, b] before [x] gives [a, b, x]. The
     * adapter sends no notification itself; the callback gets each insertion index so the caller
     * can notify.
     */
    fun insertAudios(dataList: List<Audio>, onDataAdded: (index: Int) -> Unit) {
        if (dataList.isEmpty()) return
        for ((index, item) in dataList.withIndex()) {
            audioList.add(index, item)
            onDataAdded(index)
        }
    }

    fun removeAudio(item: Audio) {
        // Neither notifies the RecyclerView nor drops the item's entry in selectedMap.
        audioList.remove(item)
    }

    fun indexOfAudio(item: Audio): Int {
        return audioList.indexOf(item)
    }

    /**
     * Keeps only the ticked entries, in the map's insertion order, because mutableMapOf keeps keys
     * in the order they were added.
     */
    fun getSelectedAudios(): List<Audio> {
        val audios = mutableListOf<Audio>()
        for (audio in selectedMap.keys) {
            if (selectedMap[audio] == true) {
                audios.add(audio)
            }
        }
        return audios
    }

    fun deleteAudios(delAudioList: MutableList<Audio>) {
        // The list is changed only in the view model's callback. Each index is looked up after the
        // earlier removals, so every notifyItemRemoved matches the current positions. The caller's
        // list is then emptied.
        viewModel.deleteAudios(delAudioList) {
            for (audio in delAudioList) {
                val index = audioList.indexOf(audio)
                audioList.removeAt(index)
                notifyItemRemoved(index)
                selectedMap.remove(audio)
            }
            delAudioList.clear()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val binding = DataBindingUtil.inflate<AudioItemBinding>(
                LayoutInflater.from(parent.context),
                R.layout.layout_audio_item,
                parent,
                false
        )
        return AudioViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        holder.bind(audioList[position])
    }

    override fun getItemCount() = audioList.size

    inner class AudioViewHolder(private val binding: AudioItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

        init {
            // Outside edit mode, a long press triggers reset, which switches to edit mode. The
            // checkbox click is posted so it runs after that, ticking the pressed item. Returning
            // true consumes the press.
            binding.root.setOnLongClickListener {
                if (!editMode) {
                    viewModel.reset()
                    MainThreadUtils.postOnMainThread {
                        binding.mgrCheckbox.performClick()
                    }
                }
                true
            }

            // Direction comes from editMode, which the adapter's observer has already flipped.
            viewModel.resetEvent.observe(lifecycleOwner, Observer {
                binding.mgrCheckbox.isChecked = false
                animateSwipe(300L)
            })

            viewModel.selectedAudioList.observe(lifecycleOwner, Observer {
                showSelection()
            })

            viewModel.playingState.observe(lifecycleOwner, Observer {
                showPlaying()
            })
        }

        /**
         * Null until the first bind; the observers registered in init use it to find the audio
         * this holder currently shows.
         */
        private var boundAudio: Audio? = null

        fun bind(audio: Audio) {
            boundAudio = audio
            binding.setAudio(audio)
            binding.executePendingBindings()
            // Shows the placeholder first so a recycled row never displays the previous item's
            // cover.
            binding.ivAudioCover.setImageResource(R.drawable.ic_audio)
            val coverPath = "${SelectorConfig.application.cacheDir.absolutePath}/" +
                    "audio_cover/${FileNameHelper.coverName(audio.filePath)}"
            if (File(coverPath).exists()) {
                // The tag is set on both paths so a late async cover meant for an earlier binding
                // is rejected.
                binding.ivAudioCover.setTag(R.id.audio_cover_tag, audio.filePath)
                binding.ivAudioCover.let { Glide.with(it).load(coverPath).into(it) }
            } else {
                binding.ivAudioCover.setTag(R.id.audio_cover_tag, audio.filePath)
                AudioCoverLoader(audio.filePath).load {
                    // Skip the result if this holder has been rebound to another audio meanwhile
                    if (it != null && binding.ivAudioCover.getTag(R.id.audio_cover_tag) == audio.filePath) {
                        Glide.with(binding.ivAudioCover).load(it).into(binding.ivAudioCover)
                    }
                }
            }
            // A row click goes to the management checkbox in edit mode and to the pick checkbox
            // otherwise.
            binding.root.setOnClickListener {
                if (editMode) {
                    binding.mgrCheckbox.performClick()
                } else {
                    binding.checkBox.performClick()
                }
            }

            binding.checkBox.onToggleListener = { value ->
                viewModel.setSelected(audio, value)
            }

            // Asks the view model, passing the current checked state.
            binding.checkBox.onClickListener = {
                viewModel.canSelectMore(binding.checkBox.isChecked)
            }

            // Snaps with zero duration when a recycled row's offset disagrees with the mode. In
            // edit mode a row still at 0 jumps to -deleteWidth; outside it, a row at -deleteWidth
            // jumps back to 0.
            if (editMode) {
                if (binding.content.scrollX == 0) {
                    animateSwipe(0L)
                }
            } else {
                if (binding.content.scrollX == -deleteWidth) {
                    animateSwipe(0L)
                }
            }

            showSelection()

            binding.ivAudioCover.setOnClickListener {
                itemClickListener?.onItemClick(binding.ivAudioCover, audio)
            }

            // An audio missing from the map shows as unticked.
            val isSelected = selectedMap[audio] ?: false
            binding.mgrCheckbox.isChecked = isSelected
            // Toggles this audio's entry and passes the whole map to the view model so it can
            // recount.
            binding.mgrCheckbox.setOnClickListener {
                val wasTicked = selectedMap[audio] ?: false
                selectedMap[audio] = !wasTicked
                viewModel.updateSelectedCount(selectedMap)
            }

            showPlaying()
        }

        private fun showSelection() {
            val audio = boundAudio ?: return
            // The number shown is the 1-based position in the selection list, so the third
            // selected audio shows "3". If the audio is absent, the box is unchecked with empty
            // text.
            val index = viewModel.selectedAudioList.value?.indexOf(audio) ?: -1
            binding.checkBox.isChecked = index != -1
            binding.checkBox.text = if (index == -1) "" else (index + 1).toString()
        }

        private fun showPlaying() {
            val audio = boundAudio ?: return
            // Only an explicit true in the playing map shows the animation; an absent or null
            // entry shows the static icon.
            if (viewModel.playingState.value?.get(audio) == true) {
                binding.ivAudioPlay.hideGone()
                binding.lottieAudioPlay.show()
            } else {
                binding.ivAudioPlay.show()
                binding.lottieAudioPlay.hideGone()
            }
        }

        private fun animateSwipe(duration: Long) {
            // Entering edit mode scrolls from 0 to -deleteWidth; leaving it runs the reverse.
            val start = if (editMode) 0 else -deleteWidth
            val end = if (editMode) -deleteWidth else 0
            val animatorSet = AnimatorSet()
            val valueAnimator = ValueAnimator.ofInt(start, end).apply {
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        binding.content.scrollX = animation.animatedValue as Int
                    }
                })
                setDuration(duration)
            }
            // When leaving edit mode the range is 0 to 0, so the checkbox stays hidden at scale
            // and alpha 0. When entering, the value is doubled up to the halfway point, so 0.25
            // gives 0.5, and it is held at 1 from 0.5 onward.
            val alphaAnimator = ValueAnimator.ofFloat(0f, if (editMode) 1f else 0f).apply {
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Float
                        if (value <= 0.5) {
                            binding.mgrCheckbox.scaleX = value * 2
                            binding.mgrCheckbox.scaleY = value * 2
                            binding.mgrCheckbox.alpha = value * 2
                        } else {
                            binding.mgrCheckbox.scaleX = 1f
                            binding.mgrCheckbox.scaleY = 1f
                            binding.mgrCheckbox.alpha = 1f
                        }
                    }
                })
                setDuration(duration)
            }
            // Both animators share the interpolator and duration; a duration of 0 applies the end
            // values straight away.
            animatorSet.playTogether(valueAnimator, alphaAnimator)
            animatorSet.interpolator = AccelerateDecelerateInterpolator()
            animatorSet.start()
        }
    }
}
