package com.bytedance.heycan.editor.effect

import com.bytedance.heycan.ui.event.SingleLiveEvent

interface EditorItem {
  /**
   * id is null unless the implementing class overrides it.
   */
  val id: String?
    get() = null
  val title: String
  val filePath: String
  val coverUrl: String
  val status: SingleLiveEvent<DownloadStatus2>
  val isDownloaded: Boolean
    get() = status.value == DownloadStatus2.STATUS_DOWNLOADED

  /**
   * The default does nothing and returns null.
   */
  fun request(force: Boolean = true): Unit? = null
}
