package com.bytedance.heycan.codec.encoder.gif

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Writes an endlessly looping GIF89a file. Each frame is reduced to a 3-3-2 RGB palette of 256
 * colours and LZW-compressed. Call setOutputPath before the first addFrame and finish at the end.
 */
class GifEncoder {

    private var maxSize = 0
    private var outputPath: String? = null
    private var frameRate = 10f
    private var out: OutputStream? = null
    private var width = 0
    private var height = 0

    /**
     * Frames whose longer side exceeds this are scaled down to it. 0 keeps them as they are.
     */
    fun setMaxSize(maxSize: Int) {
        this.maxSize = maxSize
    }

    fun setOutputPath(path: String) {
        outputPath = path
    }

    fun setFrameRate(frameRate: Float) {
        this.frameRate = frameRate
    }

    /**
     * The first frame fixes the size of the whole GIF. Later frames of another size are scaled to
     * it.
     */
    fun addFrame(bitmap: Bitmap) {
        var frame = bitmap
        val longSide = max(frame.width, frame.height)
        if (maxSize in 1 until longSide) {
            frame = Bitmap.createScaledBitmap(frame, frame.width * maxSize / longSide, frame.height * maxSize / longSide, false)
        }
        val stream = out ?: start(frame.width, frame.height)
        if (frame.width != width || frame.height != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, false)
        }
        val pixels = IntArray(width * height)
        frame.getPixels(pixels, 0, width, 0, 0, width, height)
        val indices = ByteArray(pixels.size) { i ->
            val c = pixels[i]
            ((c shr 16 and 0xE0) or (c shr 11 and 0x1C) or (c shr 6 and 0x03)).toByte()
        }
        // graphic control extension: the delay is in hundredths of a second
        val delay = if (frameRate > 0) (100 / frameRate).roundToInt() else 0
        stream.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0))
        writeShort(stream, delay)
        stream.write(byteArrayOf(0, 0))
        // image descriptor with a local colour table of 256 entries
        stream.write(0x2C)
        writeShort(stream, 0)
        writeShort(stream, 0)
        writeShort(stream, width)
        writeShort(stream, height)
        stream.write(0x87)
        for (i in 0 until 256) {
            stream.write((i shr 5 and 7) * 255 / 7)
            stream.write((i shr 2 and 7) * 255 / 7)
            stream.write((i and 3) * 255 / 3)
        }
        writeLzw(stream, indices)
    }

    /**
     * Writes the trailer and closes the file. Without any frame nothing is written.
     */
    fun finish() {
        out?.apply {
            write(0x3B)
            close()
        }
        out = null
    }

    private fun start(w: Int, h: Int): OutputStream {
        val file = File(outputPath ?: throw IllegalStateException("setOutputPath first"))
        file.parentFile?.mkdirs()
        width = w
        height = h
        val stream = BufferedOutputStream(FileOutputStream(file))
        stream.write("GIF89a".toByteArray())
        writeShort(stream, w)
        writeShort(stream, h)
        // no global colour table
        stream.write(byteArrayOf(0, 0, 0))
        // NETSCAPE2.0 application extension: loop forever
        stream.write(byteArrayOf(0x21, 0xFF.toByte(), 11))
        stream.write("NETSCAPE2.0".toByteArray())
        stream.write(byteArrayOf(3, 1, 0, 0, 0))
        out = stream
        return stream
    }

    private fun writeShort(stream: OutputStream, value: Int) {
        stream.write(value and 0xFF)
        stream.write(value shr 8 and 0xFF)
    }

    private fun writeLzw(stream: OutputStream, indices: ByteArray) {
        val minCodeSize = 8
        val clearCode = 1 shl minCodeSize
        val endCode = clearCode + 1
        val data = ByteArrayOutputStream()
        val table = HashMap<Int, Int>()
        var codeSize = minCodeSize + 1
        var nextCode = endCode + 1
        var bits = 0
        var bitCount = 0
        fun emit(code: Int) {
            bits = bits or (code shl bitCount)
            bitCount += codeSize
            while (bitCount >= 8) {
                data.write(bits and 0xFF)
                bits = bits ushr 8
                bitCount -= 8
            }
            if (nextCode > (1 shl codeSize) - 1 && codeSize < 12) codeSize++
        }
        emit(clearCode)
        var prefix = indices[0].toInt() and 0xFF
        for (i in 1 until indices.size) {
            val c = indices[i].toInt() and 0xFF
            val key = (prefix shl 8) or c
            val code = table[key]
            if (code != null) {
                prefix = code
                continue
            }
            emit(prefix)
            if (nextCode < 4096) {
                table[key] = nextCode++
            } else {
                emit(clearCode)
                table.clear()
                nextCode = endCode + 1
                codeSize = minCodeSize + 1
            }
            prefix = c
        }
        emit(prefix)
        emit(endCode)
        if (bitCount > 0) data.write(bits and 0xFF)
        stream.write(minCodeSize)
        val bytes = data.toByteArray()
        var offset = 0
        while (offset < bytes.size) {
            val n = minOf(255, bytes.size - offset)
            stream.write(n)
            stream.write(bytes, offset, n)
            offset += n
        }
        stream.write(0)
    }
}
