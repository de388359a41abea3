/*
 * Receives download progress as an Int, a success signal, or a failure message.
 */
package com.bytedance.heycan.editor.effect

interface DownloadProgressListener {
  fun onProgress(progress: Int)
  fun onSuccess()
  fun onFail(message: String)
}
