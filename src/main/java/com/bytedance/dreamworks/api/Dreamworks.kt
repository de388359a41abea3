/*
 * Holds the Application and the codec factories for the whole process, and fills them through a
 * chained builder. init stores the application and returns a Builder. Each with* call assigns one
 * lateinit property on this singleton and returns the same builder, so the with* calls can come in
 * any order. Reading a factory before its setter has run throws
 * UninitializedPropertyAccessException. build does nothing, so every registration takes effect
 * inside the with* calls themselves.
 */
package com.bytedance.dreamworks.api

import android.app.Application
import com.bytedance.heycan.logging.LogFacade
import com.bytedance.heycan.logging.Logger2

object Dreamworks {

    lateinit var application: Application

    /**
     * Must run before anything reads application, such as the EXIF rotation lookup in
     * SampledBitmapDecoder.
     */
    fun init(application: Application): Builder {
        this.application = application
        return Builder()
    }

    /**
     * Calling a with* setter again replaces the stored factory, so the last registration is the
     * one that is used.
     */
    lateinit var createGifDecoder: (path: String, onPrepared: (isValid: Boolean, frameCount: Int) -> Unit) -> IGifDecoder
    lateinit var createVideoDecoder: (path: String) -> IVideoDecoder
    lateinit var createVideoEncoder: () -> IVideoEncoder
    lateinit var createGifEncoder: (repeat: Int?) -> IGifEncoder
    lateinit var createVideoDecodePlayer: (path: String, noAudio: Boolean) -> IVideoDecodePlayer
    lateinit var gifDuration: (path: String) -> Long

    class Builder {

        fun withVideoDecodePlayer(createVideoDecodePlayer: (path: String, noAudio: Boolean) -> IVideoDecodePlayer): Builder {
            Dreamworks.createVideoDecodePlayer = createVideoDecodePlayer
            return this
        }

        fun withVideoDecoder(createVideoDecoder: (path: String) -> IVideoDecoder): Builder {
            Dreamworks.createVideoDecoder = createVideoDecoder
            return this
        }

        fun withVideoEncoder(createVideoEncoder: () -> IVideoEncoder): Builder {
            Dreamworks.createVideoEncoder = createVideoEncoder
            return this
        }

        fun withGifDecoder(createGifDecoder: (path: String, onPrepared: (isValid: Boolean, frameCount: Int) -> Unit) -> IGifDecoder): Builder {
            Dreamworks.createGifDecoder = createGifDecoder
            return this
        }

        fun withGifEncoder(createGifEncoder: (repeat: Int?) -> IGifEncoder): Builder {
            Dreamworks.createGifEncoder = createGifEncoder
            return this
        }

        fun withGifDuration(gifDuration: (path: String) -> Long): Builder {
            Dreamworks.gifDuration = gifDuration
            return this
        }

        fun withLogger(logger: Logger2): Builder {
            // This one configures LogFacade rather than a property of this object.
            LogFacade.setLogger(logger)
            return this
        }

        fun build() {}
    }
}
