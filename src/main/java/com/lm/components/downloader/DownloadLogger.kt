/*
 * Interface through which the downloader hands out tagged log lines.
 */
package com.lm.components.downloader

interface DownloadLogger {

    fun log(tag: String, message: String)
}
