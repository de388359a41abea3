package com.bytedance.heycan.codec.decoder.gif

import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.bytedance.heycan.codec.gif.GifFrame
import java.io.File
import java.io.IOException

/**
 * Decodes every frame of a GIF file at once through Glide's GIF decoder. Frame timestamps are the
 * sums of the delays before them, so they ascend from 0.
 */
class GifDecoderInner {

    @Volatile
    var frames: List<GifFrame>? = null
        private set

    var frameCount = 0
        private set

    /**
     * Returns 0 when the file was read, otherwise one of GifDecoder's error statuses.
     */
    fun decode(path: String): Int {
        val data = try {
            File(path).readBytes()
        } catch (e: IOException) {
            return GifDecoder.STATUS_OPEN_ERROR
        }
        val header = GifHeaderParser().setData(data).parseHeader()
        if (header.status != GifDecoder.STATUS_OK) return header.status
        if (header.numFrames <= 0) return GifDecoder.STATUS_FORMAT_ERROR
        val decoder = StandardGifDecoder(GifBitmapProvider(BitmapPoolAdapter()))
        decoder.setData(header, data)
        val list = ArrayList<GifFrame>()
        var timestamp = 0
        for (i in 0 until decoder.frameCount) {
            decoder.advance()
            val image = decoder.nextFrame ?: break
            val delay = decoder.getDelay(i)
            list.add(GifFrame(image, delay, timestamp))
            timestamp += delay
        }
        frameCount = decoder.frameCount
        frames = list
        return decoder.status
    }
}
