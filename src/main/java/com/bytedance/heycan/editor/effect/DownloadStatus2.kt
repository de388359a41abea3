/*
 * Same four states and values as DownloadStatus; EditorItem's status uses this type.
 */
package com.bytedance.heycan.editor.effect

enum class DownloadStatus2(val value: Int) {
  STATUS_NOT_DOWNLOAD(0),
  STATUS_DOWNLOADED(1),
  STATUS_DOWNLOAD_FAIL(2),
  STATUS_DOWNLOADING(3)
}
