/*
 * Shows an update prompt whose texts and button layout come from its arguments bundle: onCreate
 * copies the arguments into fields, and onCreateView turns those fields into text and visibility
 * choices. Clicks forward to public callback fields that are read at click time, so the host may
 * assign them after the view exists.
 */
package com.lemon.upgrade.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bytedance.heycan.R

class UpdateInfoDialog : DialogFragment() {
    companion object

    private var dismissCallback: (() -> Unit)? = null
    private var title: String? = null
    private var versionText: String? = null
    private var content: String? = null
    private var allowUserDecline = false
    private var forceUpdate = false
    private var availableFile = false
    private var supportForceQuit = false
    @JvmField
    var cancelCallback: (() -> Unit)? = null
    @JvmField
    var confirmCallback: (() -> Unit)? = null
    @JvmField
    var installCallback: (() -> Unit)? = null
    @JvmField
    var checkChangeCallback: ((Boolean) -> Unit)? = null
    @JvmField
    var sureButton: Button? = null
    private var installButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave null texts and false flags; a missing version still yields the
        // prefix followed by an empty string.
        arguments?.apply {
            title = getString("title")
            versionText = "更新版本:" + getString("version", "")
            content = getString("content")
            allowUserDecline = getBoolean("allowUserDecline")
            forceUpdate = getBoolean("forceUpdate")
            availableFile = getBoolean("availableFile")
            supportForceQuit = getBoolean("supportForceQuit")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is done here in onCreateView.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.au_update_info_dialog, null)
        view.findViewById<TextView>(R.id.tv_update_title).text = title
        view.findViewById<TextView>(R.id.tv_version_number).text = versionText
        view.findViewById<TextView>(R.id.tv_update_content).text = content
        view.findViewById<Button>(R.id.btn_update_cancel).let {
            // Cancel is hidden only for a forced update without force-quit support; a forced
            // update that allows quitting keeps the button but relabels it.
            if (!supportForceQuit && forceUpdate) {
                it.visibility = View.GONE
            } else {
                it.setOnClickListener { cancelCallback?.invoke() }
                if (forceUpdate) it.text = "退出"
            }
        }

        view.findViewById<Button>(R.id.btn_update_sure).also {
            it.setOnClickListener { confirmCallback?.invoke() }
            // Sure and install are exclusive: availableFile true shows only install, false shows
            // only sure.
            it.visibility = if (availableFile) View.GONE else View.VISIBLE
            sureButton = it
        }

        view.findViewById<Button>(R.id.btn_install).also {
            it.setOnClickListener { installCallback?.invoke() }
            it.visibility = if (availableFile) View.VISIBLE else View.GONE
            installButton = it
        }

        view.findViewById<View>(com.lemon.upgrade.R.id.checkbox_bar).also { bar ->
            bar.visibility = if (forceUpdate || !allowUserDecline) View.GONE else View.VISIBLE
            val checkbox = view.findViewById<CheckBox>(R.id.notice_checkbox)
            // Tapping anywhere on the bar toggles the checkbox; while it is checked the sure
            // button is disabled, and the new state is reported.
            bar.setOnClickListener {
                checkbox.isChecked = !checkbox.isChecked
                sureButton?.isEnabled = !checkbox.isChecked
                checkChangeCallback?.invoke(checkbox.isChecked)
            }
        }

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }
}
