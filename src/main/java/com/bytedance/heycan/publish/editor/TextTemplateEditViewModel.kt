package com.bytedance.heycan.publish.editor

import com.bytedance.heycan.publish.data.TextTemplate

/**
 * 文本模版编辑中通用的ViewModel
 */
class TextTemplateEditViewModel : MediaEditViewModel<TextTemplate>() {

}
