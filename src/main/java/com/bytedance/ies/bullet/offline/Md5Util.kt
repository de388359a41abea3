/*
 * Hashes text to a lowercase hex MD5 string: md5 encodes the text as UTF-8, digests it and hands
 * the 16 digest bytes to bytesToHex, which writes two hex characters per byte.
 */
package com.bytedance.ies.bullet.offline

import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Util {

    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    )

    private fun bytesToHex(bytes: ByteArray?): String {
        if (bytes == null) {
            throw NullPointerException("bytes is null")
        }
        return bytesToHex(bytes, 0, bytes.size)
    }

    private fun bytesToHex(bytes: ByteArray?, offset: Int, size: Int): String {
        if (bytes == null) {
            throw NullPointerException("bytes is null")
        }
        if (offset < 0 || offset + size > bytes.size) {
            throw IndexOutOfBoundsException()
        }
        val chars = CharArray(size * 2)
        var i = 0
        for (j in 0 until size) {
            // Masking with 0xFF turns a signed byte into 0..255; for example, byte -1 becomes 255,
            // which gives 'f' from the high nibble and 'f' from the low nibble.
            val value = bytes[offset + j].toInt() and 0xFF
            chars[i++] = HEX_DIGITS[value shr 4]
            chars[i++] = HEX_DIGITS[value and 0x0F]
        }
        return String(chars, 0, chars.size)
    }

    fun md5(text: String?): String? {
        var result: String? = null
        try {
            // Null or empty text returns null without hashing; otherwise the result is 32
            // characters long.
            if (text.isNullOrEmpty().not()) {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(text!!.toByteArray(Charset.forName("UTF-8")))
                result = bytesToHex(digest.digest())
            }
        } catch (e: Exception) {
            // any failure yields a null hash
        }
        return result
    }
}
