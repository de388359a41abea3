/*
 * Reuses PreviewFragment but obtains its view model from the host activity as an
 * AudioExtractViewModel, shared with other activity-scoped users.
 */
package com.bytedance.heycan.mediaselector.preview

import androidx.lifecycle.ViewModelProvider
import com.bytedance.heycan.mediaselector.MediaSelectorViewModel
import com.bytedance.heycan.mediaselector.audio.extract.AudioExtractViewModel

class PreviewFragment2 : PreviewFragment() {
    override fun createViewModel(): MediaSelectorViewModel =
        ViewModelProvider(requireActivity()).get(
            AudioExtractViewModel::class.java
        )
}
