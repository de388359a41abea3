/*
 * Sticker editor state: the shared base plus a selected flag, false by default.
 */
package com.bytedance.heycan.publish.editor

import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.publish.data.Sticker

/**
 * 贴纸编辑中通用的ViewModel
 */
class StickerEditViewModel : MediaEditViewModel<Sticker>() {

    val selected = MutableLiveData<Boolean>(false)
}
