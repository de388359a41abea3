/*
 * Default cancel-button action for BottomConfirmDialog: dismisses the dialog it receives.
 */
package com.bytedance.heycan.widget.dialog

import com.bytedance.heycan.ui.dialog.MaskDialog

internal object BottomConfirmDialogDismissOnClick : ((MaskDialog) -> Unit) {
    override fun invoke(dialog: MaskDialog) {
        dialog.dismiss()
    }
}
