/*
 * Builds a confirmation sheet pinned to the bottom of the screen, with a title, an optional
 * message and two buttons, sliding up on show and down on exit. builder() collects the text and
 * callbacks, and build() calls the private constructor. The constructor inflates the layout, binds
 * the text, and passes the dialog itself to each button callback so the callback can dismiss it. A
 * back press or an outside touch cancels the dialog and routes to onDismiss, not onCancel.
 */
package com.bytedance.heycan.widget.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dialog.MaskDialog
import com.bytedance.heycan.ui.dialog.setNavigationBarColor

class BottomConfirmDialog private constructor(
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

    /**
     * Runs after ThemedDialog.onCreate, so white replaces the transparent navigation bar set
     * there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationBarColor(Color.WHITE)
    }

    init {
        enterAnimation = MaskDialog.createSlideUpAnimation()
        exitAnimation = MaskDialog.createSlideDownAnimation()

        setContentView(R.layout.layout_bottom_confirm_dialog)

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

        // With the builder's no-op default, confirm leaves the dialog open unless the callback
        // dismisses it.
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

        // The window fills the screen with no dim and a transparent background, places content at
        // the bottom, and sets window animations to none.
        window?.run {
            setDimAmount(0.0f)
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setWindowAnimations(0)
        }
    }

    companion object {

        fun builder(context: Context): BottomConfirmDialogBuilder {
            return BottomConfirmDialogBuilder(context)
        }
    }

    class BottomConfirmDialogBuilder(
        private val context: Context,
    ) {

        private var title: String = ""

        private var message: String? = null

        @StringRes
        private var confirmTextRes: Int = R.string.heycan_dialog_confirm

        @StringRes
        private var cancelTextRes: Int = R.string.heycan_dialog_cancel

        private var confirmListener: ((MaskDialog) -> Unit) = BottomConfirmDialogNoOpClick

        /**
         * Replaced by setCancelButton, so a custom cancel callback must dismiss the dialog itself.
         */
        private var cancelListener: ((MaskDialog) -> Unit) = BottomConfirmDialogDismissOnClick

        /**
         * Has no setter, so build always passes this dismissing default.
         */
        private var cancelDismissListener: ((MaskDialog) -> Unit) = BottomConfirmDialogDismissOnCancel

        fun setTitle(title: String): BottomConfirmDialogBuilder {
            this.title = title
            return this
        }

        fun setMessage(message: String?): BottomConfirmDialogBuilder {
            this.message = message
            return this
        }

        fun setConfirmButton(@StringRes textRes: Int, onClick: (MaskDialog) -> Unit): BottomConfirmDialogBuilder {
            this.confirmTextRes = textRes
            this.confirmListener = onClick
            return this
        }

        fun setCancelButton(@StringRes textRes: Int, onClick: (MaskDialog) -> Unit): BottomConfirmDialogBuilder {
            this.cancelTextRes = textRes
            this.cancelListener = onClick
            return this
        }

        /**
         * Example: builder(ctx).setTitle(t).build() hides the message, shows the default button
         * strings, keeps the dialog open on confirm and closes it on cancel.
         */
        fun build(): BottomConfirmDialog {
            return BottomConfirmDialog(context, title, message, confirmTextRes, cancelTextRes, confirmListener, cancelListener, cancelDismissListener)
        }
    }
}
