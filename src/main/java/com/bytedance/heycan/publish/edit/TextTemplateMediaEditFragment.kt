/*
 * Shows a text-template media item through data binding and its thumbnail, without a scene editor.
 * The scene and duration callbacks required by BaseAudioFragment are empty overrides here.
 */
package com.bytedance.heycan.publish.edit

import android.os.Bundle
import android.view.View
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.databinding.FragmentTextTemplateMediaPublishEditBinding
import com.bytedance.heycan.publish.editor.TextTemplateEditViewModel

class TextTemplateMediaEditFragment : BaseAudioFragment<TextTemplateEditViewModel, FragmentTextTemplateMediaPublishEditBinding>() {

    companion object {
        /**
         * Puts the media into the arguments under "media", the same key ImageMediaEditFragment
         * uses.
         */
        fun newInstance(media: Media): TextTemplateMediaEditFragment {
            val fragment = TextTemplateMediaEditFragment()
            val bundle = Bundle()
            bundle.putParcelable("media", media)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_text_template_media_publish_edit

    override fun createViewModel() = TextTemplateEditViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val thumbPath = publishEditViewModel.media?.thumbPath
        // With no thumbnail path, it returns before any binding setup, so the progress bar stays
        // visible and no view model is bound.
        if (thumbPath.isNullOrEmpty()) return
        binding.run {
            progressBar.visibility = View.GONE
            setViewModel(publishEditViewModel)
            setMediaItem(media)
            lifecycleOwner = this@TextTemplateMediaEditFragment
        }
    }

    /**
     * Scene updates are ignored, since this fragment holds no editor view to import into.
     */
    override fun onSceneUpdated(timeline: Timeline) {
    }

    override fun loadDuration() {
    }
}
