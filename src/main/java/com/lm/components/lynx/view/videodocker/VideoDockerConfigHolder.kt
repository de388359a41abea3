/*
 * Process-wide holder for the LocalGUIConfig, created lazily on the first getInstance call.
 */
package com.lm.components.lynx.view.videodocker

@Suppress("UNCHECKED_CAST")
internal class VideoDockerConfigHolder private constructor() {
    lateinit var localGUIConfig:LocalGUIConfig
    companion object{
        /**
         * Renames the private getter on the JVM so that it does not clash with getInstance().
         */
        @get:JvmName("lazyInstance")
        private val instance: VideoDockerConfigHolder by lazy {
            VideoDockerConfigHolder()
        }
        fun getInstance(): VideoDockerConfigHolder {
            return instance
        }
    }
}
