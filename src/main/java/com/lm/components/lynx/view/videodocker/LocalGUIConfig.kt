/*
 * Holds three factories, each of which turns a Context into a concrete view: the docker view, the
 * play-box view and the live preview view. The private constructor leaves the Builder as the only
 * way to create one. LynxVideoDocker reads videoDockerProvider through VideoDockerConfigHolder
 * each time it creates its view.
 */
package com.lm.components.lynx.view.videodocker

import android.content.Context

@Suppress("UNCHECKED_CAST")
class LocalGUIConfig private constructor(
    val videoDockerProvider: (Context) -> VideoDockerView,
    val commonVideoPlayBoxViewProvider: (Context) -> CommonVideoPlayBoxView,
    val commonOpenLivePreviewProvider: (Context) -> CommonOpenLivePreviewView
) {
    class Builder {
        private lateinit var videoDockerProvider: (Context) -> VideoDockerView
        private lateinit var commonVideoPlayBoxViewProvider: (Context) -> CommonVideoPlayBoxView
        private lateinit var commonOpenLivePreviewProvider: (Context) -> CommonOpenLivePreviewView

        fun setVideoDockerProvider(provider: (Context) -> VideoDockerView): Builder {
            videoDockerProvider = provider
            return this
        }
        fun setCommonVideoPlayBoxViewProvider(provider: (Context) -> CommonVideoPlayBoxView): Builder {
            commonVideoPlayBoxViewProvider = provider
            return this
        }
        fun setCommonOpenLivePreviewProvider(provider: (Context) -> CommonOpenLivePreviewView): Builder {
            commonOpenLivePreviewProvider = provider
            return this
        }
        /**
         * All three setters must be called first, because reading an unassigned lateinit provider
         * here throws UninitializedPropertyAccessException.
         */
        fun build() = LocalGUIConfig(
            videoDockerProvider=videoDockerProvider,
            commonVideoPlayBoxViewProvider = commonVideoPlayBoxViewProvider,
            commonOpenLivePreviewProvider = commonOpenLivePreviewProvider
        )


    }


}
