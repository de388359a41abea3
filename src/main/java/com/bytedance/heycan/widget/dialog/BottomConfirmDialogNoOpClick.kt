/*
 * Default confirm action for BottomConfirmDialog: does nothing, leaving the dialog open.
 */
package com.bytedance.heycan.widget.dialog

import com.bytedance.heycan.ui.dialog.MaskDialog

internal object BottomConfirmDialogNoOpClick : ((MaskDialog) -> Unit) {
    override fun invoke(dialog: MaskDialog) {
        // no ops
    }
}
