/*
 * Four download states, each with a fixed Int value from 0 to 3.
 */
package com.bytedance.heycan.editor.effect

enum class DownloadStatus(val value: Int) {
  STATUS_NOT_DOWNLOAD(0),
  STATUS_DOWNLOADED(1),
  STATUS_DOWNLOAD_FAIL(2),
  STATUS_DOWNLOADING(3)
}
