/*
 * Shows the upgrade prompt as a DialogFragment whose text and flags come from an arguments Bundle
 * built by newInstance. onCreate copies the arguments into fields, and onCreateView uses those
 * fields to decide which of the cancel, sure, install and checkbox controls appear. Clicks are
 * forwarded to listener properties set by the owner, while showDownloadingState and
 * showInstallReady let the owner change the install button after the dialog is shown. The
 * listeners are plain fields, so a recreated fragment has none until they are set again.
 */
package com.bytedance.heycan.init.sdk.upgrade

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bytedance.heycan.R
import java.util.HashMap

/**
 * 升级弹窗
 */
class UpgradeInfoDialog : DialogFragment() {

    /**
     * Each listener is invoked only if set; a null one makes its button do nothing.
     */
    var onCancelListener: (() -> Unit)? = null
    var onSureListener: (() -> Unit)? = null
    var onInstallListener: (() -> Unit)? = null
    var onCheckedListener: ((Boolean) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null

    private var title: String? = null
    private var version: String? = null
    private var content: String? = null
    private var allowUserDecline = false
    private var forceUpdate = false
    private var availableFile = false
    private var supportForceQuit = false
    private var sureButton: Button? = null
    private var installButton: Button? = null
    private var viewCache: HashMap<*, *>? = null

    /**
     * Flags go into the arguments Bundle because the framework restores arguments when it
     * recreates the fragment, unlike plain fields.
     */
    companion object Factory {

        fun newInstance(
            title: String,
            updateVersion: String,
            updateContent: String,
            allowUserDecline: Boolean,
            forceUpdate: Boolean,
            availableFile: Boolean,
            supportForceQuit: Boolean
        ): UpgradeInfoDialog {
            val fragment = UpgradeInfoDialog()
            val args = Bundle()
            args.putString("title", title)
            args.putString("version", updateVersion)
            args.putString("content", updateContent)
            args.putBoolean("allowUserDecline", allowUserDecline)
            args.putBoolean("forceUpdate", forceUpdate)
            args.putBoolean("availableFile", availableFile)
            args.putBoolean("supportForceQuit", supportForceQuit)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Runs before onCreateView, so every field that the view setup reads is filled here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        bundle?.let {
            this.title = it.getString("title")
            // The version line is prefixed here, so the TextView shows the label plus the raw
            // version.
            this.version = "更新版本:" + it.getString("version")
            this.content = it.getString("content")
            this.allowUserDecline = it.getBoolean("allowUserDecline")
            this.forceUpdate = it.getBoolean("forceUpdate")
            this.availableFile = it.getBoolean("availableFile")
            this.supportForceQuit = it.getBoolean("supportForceQuit")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 去掉dialog的标题
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val view = inflater.inflate(R.layout.au_update_info_dialog, container, false)
        // 更新标题
        view.findViewById<TextView>(R.id.tv_update_title)!!.text = this.title
        // 设置版本号
        view.findViewById<TextView>(R.id.tv_version_number)!!.text = this.version
        view.findViewById<TextView>(R.id.tv_update_content)!!.text = this.content

        val cancelButton = view.findViewById<Button>(R.id.btn_update_cancel)!!
        // Cancel is shown when the update is optional, or when it is forced but force quit is
        // supported; in that case its text becomes the exit label. Forced without force quit hides
        // it.
        if (supportForceQuit || !forceUpdate) {
            cancelButton.setOnClickListener { onCancelListener?.invoke() }
            if (forceUpdate) {
                cancelButton.text = getString(R.string.upgrade_dialog_exit)
            }
        } else {
            cancelButton.visibility = View.GONE
        }

        val sure = view.findViewById<Button>(R.id.btn_update_sure)!!
        sure.setOnClickListener { onSureListener?.invoke() }
        // Sure and install are mutually exclusive: with an available file only install shows,
        // otherwise only sure.
        sure.visibility = if (availableFile) View.GONE else View.VISIBLE
        sureButton = sure

        val install = view.findViewById<Button>(R.id.btn_install)!!
        install.setOnClickListener { onInstallListener?.invoke() }
        install.visibility = if (availableFile) View.VISIBLE else View.GONE
        installButton = install

        val checkBox = view.findViewById<CheckBox>(R.id.notice_checkbox)!!
        // The checkbox appears only when the update is optional and the user may decline.
        checkBox.visibility = if (forceUpdate || !allowUserDecline) View.GONE else View.VISIBLE
        // Each toggle also sets the sure button's enabled state to match the box, so unchecking
        // disables it.
        checkBox.setOnCheckedChangeListener { _, _ ->
            sureButton?.isEnabled = checkBox.isChecked
            onCheckedListener?.invoke(checkBox.isChecked)
        }

        return view
    }

    /**
     * Called for every dismissal, including dismissAllowingStateLoss from the owner, after the
     * base class has handled it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    /**
     * DialogFragment.show commits its transaction later, so the inner dialog may not exist yet;
     * posting to the main looper defers the call until after that commit.
     */
    fun setDismissOnOutsideTouch(enable: Boolean) {
        Handler(Looper.getMainLooper()).post {
            dialog?.setCanceledOnTouchOutside(enable)
        }
    }

    /**
     * The install button is reused as a non-clickable progress label while the sure button is
     * hidden.
     */
    fun showDownloadingState() {
        sureButton?.visibility = View.GONE
        installButton?.apply {
            visibility = View.VISIBLE
            isClickable = false
            text = getString(R.string.upgrade_dialog_downloading)
        }
    }

    /**
     * Only makes the install button usable again; it does not change its visibility.
     */
    fun showInstallReady() {
        installButton?.apply {
            isClickable = true
            text = getString(R.string.upgrade_dialog_install)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clears the view cache whenever the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
