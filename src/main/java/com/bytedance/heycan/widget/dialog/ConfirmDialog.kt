/*
 * Builds a confirmation dialog with a title, an optional message and two buttons, using
 * ThemedDialog's window styling and making no window changes of its own. builder() collects the
 * text and callbacks, and build() calls the private constructor. The constructor inflates the
 * layout, binds the text and hands the dialog to each button callback so the callback can dismiss
 * it. A back press or an outside touch cancels the dialog and routes to onDismiss, not onCancel.
 */
package com.bytedance.heycan.widget.dialog

import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dialog.MaskDialog

class ConfirmDialog private constructor(
    context: Context,
    title: String,
    message: String?,
    @StringRes private val confirmTextRes: Int,
    @StringRes private val cancelTextRes: Int,
    val onConfirm: (MaskDialog) -> Unit,
    val onCancel: (MaskDialog) -> Unit,
    val onDismiss: (MaskDialog) -> Unit,
) : ThemedDialog(context) {

    private var titleView: TextView? = null

    private var confirmView: TextView? = null

    private var cancelView: TextView? = null

    private var messageView: TextView? = null

    init {
        setContentView(R.layout.layout_confirm_dialog)

        titleView = findViewById(R.id.title)
        confirmView = findViewById(R.id.confirm)
        cancelView = findViewById(R.id.cancel)
        messageView = findViewById(R.id.message)

        // A null message hides the view, while an empty string keeps it visible but blank.
        if (message == null) {
            messageView?.isGone = true
        } else {
            messageView?.isVisible = true
        }

        titleView?.text = title
        messageView?.text = message
        confirmView?.text = context.resources.getString(confirmTextRes)
        cancelView?.text = context.resources.getString(cancelTextRes)

        // With the builder's no-op default, confirm leaves the dialog open, so the callback must
        // dismiss it.
        confirmView?.setOnClickListener {
            onConfirm.invoke(this)
        }

        cancelView?.setOnClickListener {
            onCancel.invoke(this)
        }

        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Runs only on cancel, not when a button callback calls dismiss.
        setOnCancelListener {
            onDismiss.invoke(this)
        }
    }

    companion object {

        fun builder(context: Context): ConfirmDialogBuilder {
            return ConfirmDialogBuilder(context)
        }
    }

    class ConfirmDialogBuilder(
        private val context: Context,
    ) {

        private var title: String = ""

        private var message: String? = null

        @StringRes
        private var confirmTextRes: Int = R.string.heycan_dialog_confirm

        @StringRes
        private var cancelTextRes: Int = R.string.heycan_dialog_cancel

        private var confirmListener: ((MaskDialog) -> Unit) = ConfirmDialogNoOpClick

        /**
         * Replaced by setCancelButton, so a custom cancel callback must dismiss the dialog itself.
         */
        private var cancelListener: ((MaskDialog) -> Unit) = ConfirmDialogDismissOnClick

        /**
         * Has no setter, so every built dialog dismisses on cancel.
         */
        private var cancelDismissListener: ((MaskDialog) -> Unit) = ConfirmDialogDismissOnCancel

        fun setTitle(title: String): ConfirmDialogBuilder {
            this.title = title
            return this
        }

        fun setMessage(message: String?): ConfirmDialogBuilder {
            this.message = message
            return this
        }

        fun setConfirmButton(@StringRes textRes: Int, onClick: (MaskDialog) -> Unit): ConfirmDialogBuilder {
            this.confirmTextRes = textRes
            this.confirmListener = onClick
            return this
        }

        fun setCancelButton(@StringRes textRes: Int, onClick: (MaskDialog) -> Unit): ConfirmDialogBuilder {
            this.cancelTextRes = textRes
            this.cancelListener = onClick
            return this
        }

        /**
         * Example: setMessage(null) plus the defaults yields a title-only dialog whose confirm
         * does nothing and whose cancel closes it.
         */
        fun build(): ConfirmDialog {
            return ConfirmDialog(context, title, message, confirmTextRes, cancelTextRes, confirmListener, cancelListener, cancelDismissListener)
        }
    }
}
