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
  fun isDownloaded(): Boolean = status.value == DownloadStatus2.STATUS_DOWNLOADED

  /**
   * Items whose files are already on disk have nothing to fetch; remote items override this.
   */
  fun download(asyncExtract: Boolean = false) {}

  /**
   * The default does nothing and returns null.
   */
  fun request(force: Boolean = true): Unit? = null
}
