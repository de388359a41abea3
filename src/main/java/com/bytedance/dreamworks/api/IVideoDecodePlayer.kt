/*
 * Video decoder contract that can also mute audio playback.
 */
package com.bytedance.dreamworks.api

interface IVideoDecodePlayer: IVideoDecoder {
    fun setMute(mute: Boolean)
}
