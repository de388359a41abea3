/*
 * Configures the cover selector with a factory that builds a new VideoFrameExtractor for each
 * video URI and output size, then calls reportCost on the same config chain.
 */
package com.bytedance.heycan.init.biz.vcselector

import android.app.Application
import android.util.Size
import com.bytedance.heycan.init.biz.frames.VideoFrameExtractor
import com.bytedance.heycan.vcselector.config.CoverSelectConfig

object VcSelectorInitializer {
    fun init(application: Application) {
        CoverSelectConfig.init(application)
            .withVideoFrameExtractor {
                    videoUri: String, outputSize: Size ->
                VideoFrameExtractor(videoUri, outputSize)
            }
            .reportCost()
    }
}
