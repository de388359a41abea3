package com.bytedance.heycan.util

import java.security.MessageDigest

/**
 * A stable file name for a path: the MD5 of the text in lowercase hex, so one source always maps
 * to one file.
 */
object FileNameHelper {

    fun generateFileName(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun getFileName(path: String): String = generateFileName(path)

    fun fileName(path: String): String = generateFileName(path)

    fun coverName(path: String): String = generateFileName(path)
}
