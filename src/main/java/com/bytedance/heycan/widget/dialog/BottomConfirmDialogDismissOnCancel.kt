/*
 * Default cancel handler for BottomConfirmDialog: closes the dialog when it is cancelled.
 */
package com.bytedance.heycan.widget.dialog

import com.bytedance.heycan.ui.dialog.MaskDialog

internal object BottomConfirmDialogDismissOnCancel : ((MaskDialog) -> Unit) {
    override fun invoke(dialog: MaskDialog) {
        dialog.dismiss()
    }
}
