/*
 * Abstracts the component that renders the upgrade dialog, so the manager passes display data and
 * scene-keyed callbacks without depending on a concrete dialog.
 */
package com.lemon.upgrade.dialog

interface UpgradeView {
    fun show(
        title: String?,
        updateVersion: String?,
        updateContent: String?,
        allowUserDecline: Boolean,
        scene: String,
        forceUpdate: Boolean,
        availableFile: Boolean,
        onShowCallback: (String) -> Unit,
        onConfirmCallback: (String) -> Unit,
        onCancelCallback: (String, Boolean) -> Unit,
        onAllowUserDeclineCallback: (String, Boolean) -> Unit,
        onDismissCallback: ((String) -> Unit)?
    )

    fun dismiss()
}
