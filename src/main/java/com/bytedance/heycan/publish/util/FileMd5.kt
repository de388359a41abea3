/*
 * Computes a file's MD5 digest by streaming it and returns the result as a lowercase hex string.
 */
package com.bytedance.heycan.publish.util

import java.io.File
import java.io.FileInputStream
import java.security.DigestInputStream
import java.security.MessageDigest

object FileMd5 {

    fun computeMd5(file: File): String {
        val digest = FileInputStream(file).use { `is` ->
            val messageDigest = MessageDigest.getInstance("MD5")
            val dis = DigestInputStream(`is`, messageDigest)
            val buffer = ByteArray(1024 * 256)
            // DigestInputStream feeds each chunk it reads into the digest, so the loop body is
            // empty; it stops once read returns -1 at end of file.
            while (dis.read(buffer) > 0) {
            }
            dis.messageDigest
        }
        return toHex(digest.digest())
    }

    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    private fun toHex(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }
        val length = bytes.size
        if (length <= 0) {
            return ""
        }
        // Two hex characters per byte, high nibble first; byte 0xA7 becomes "a7".
        val buf = CharArray(length shl 1) //CharArray的新对象
        var i = 0
        var index = 0
        while (i < length) {
            // Masking with 0x0f after the shift drops the sign-extension bits that negative bytes
            // carry into toInt.
            buf[index++] = HEX_DIGITS[bytes[i].toInt().shr(4).and(0x0f)]
            buf[index++] = HEX_DIGITS[bytes[i].toInt().and(0x0f)]
            i++
        }
        return String(buf)
    }
}
