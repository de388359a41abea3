/*
 * Holds process-wide settings for cover selection. init stores the application context and returns
 * a builder, and withVideoFrameExtractor then sets the FrameLoader factory that
 * VideoFrameLoader.prepare calls. Both fields are lateinit, so reading either before it is set
 * throws.
 */
package com.bytedance.heycan.vcselector.config

import android.app.Application
import android.content.Context
import android.util.Size
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.heycan.vcselector.FrameLoader

object CoverSelectConfig {

    lateinit var context: Context
    lateinit var videoFrameExtractor: (String, Size) -> FrameLoader

    fun init(application: Application): ExtractorBuilder {
        context = application
        return ExtractorBuilder()
    }

    class ExtractorBuilder {
        fun withVideoFrameExtractor(videoFrameExtractor: (String, Size) -> FrameLoader): ExtractorBuilder {
            CoverSelectConfig.videoFrameExtractor = videoFrameExtractor
            return this
        }

        fun reportCost() {
            ReportManager.registerEvent("tech_cover_select_cost", "cost_time", "pixel")
        }
    }
}
