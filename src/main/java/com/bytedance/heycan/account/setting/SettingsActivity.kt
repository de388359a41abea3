/*
 * Shows the account settings screen: a close button, a logout button and a menu built by the
 * nested SettingLayout view. Logout first asks for confirmation through a dialog supplied by
 * AccountDependencies. On confirm, a loading dialog appears and f.a().a is called with a callback;
 * on a non-null response that callback dismisses the dialog, calls g.a(this).a("normal") and
 * closes the screen. Menu rows start another activity, open a web page through
 * AccountDependencies.webRouter, or start the announce flow, and most report the tapped row's
 * title through the shared reportOptionClick helper.
 */
package com.bytedance.heycan.account.setting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.setting.security.ProfileSecurityActivity
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.view.a.MenuGroupView
import com.bytedance.heycan.util.report.ReportManager
import com.lm.components.announce.AnnounceManager
import com.bytedance.sdk.account.api.a.a_2
import com.bytedance.sdk.account.api.a.c_2
import com.bytedance.sdk.account.c.f
import com.bytedance.sdk.account.c.g

class SettingsActivity : BaseActivity() {

    companion object {
        /**
         * Sends settings_option_click with entrance_type set to the given label. Callers pass a
         * string read from resources, such as a row title, so the reported value follows the
         * device language.
         */
        fun reportOptionClick(activity: SettingsActivity, entranceType: String) {
            ReportManager.reportEventWithData(
                "settings_option_click",
                mapOf("entrance_type" to entranceType),
                activity
            )
        }
    }

    /**
     * Assigned only inside the confirm callback in logout, so as a lateinit any read before the
     * user confirms throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_layout)
        // The !! makes a layout without iv_close or logout fail at once with a
        // NullPointerException in onCreate.
        findViewById<View>(R.id.iv_close)!!.setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.logout)!!.setOnClickListener {
            logout()
        }
    }

    /**
     * Only opens the confirmation; the real work is the lambda handed over as onConfirm. The
     * reportOptionClick call below runs straight away, so the logout tap is reported whether the
     * user later confirms or cancels.
     */
    fun logout() {
        // 显示确认弹窗
        showLogoutConfirmDialog {
            // A new loading dialog is built on every confirmation and overwrites the field, so the
            // callback below dismisses whichever dialog was shown most recently.
            loadingDialog = AccountDependencies.createLoadingDialog.invoke(
                this@SettingsActivity,
                this@SettingsActivity.resources.getString(R.string.profile_logout_ing)
            )
            loadingDialog.show()

            // The anonymous a_2 subclass receives the response in its a override. Only a non-null
            // response dismisses the loading dialog, runs g.a(...).a("normal") and finishes the
            // activity; with null nothing happens, so the dialog stays up and the screen stays
            // open.
            f.a().a("user_logout", null, object : a_2<c_2>() {
                override fun a(response: c_2?) {
                    if (response != null) {
                        loadingDialog.dismiss()
                        g.a(this@SettingsActivity).a("normal")
                        finish()
                    }
                }
            })
        }

        reportOptionClick(
            this@SettingsActivity,
            resources.getString(R.string.account_logout)
        )
    }

    private fun showLogoutConfirmDialog(onConfirm: () -> Unit) {
        // The first lambda runs on confirm and the second on cancel; both log
        // sign_out_popup_click, told apart by the click value confirm or cancel.
        AccountDependencies.showConfirmDialog.invoke(
            this,
            resources.getString(R.string.profile_logout_tip),
            null,
            R.string.dialog_confirm,
            R.string.dialog_cancel,
            {
                // onConfirm runs before the confirm event is sent, so the loading dialog and the
                // request start first.
                onConfirm()
                ReportManager.reportEventWithData(
                    "sign_out_popup_click",
                    mapOf("click" to "confirm"),
                    this
                )
            },
            {
                ReportManager.reportEventWithData(
                    "sign_out_popup_click",
                    mapOf("click" to "cancel"),
                    this
                )
            })
    }

    /**
     * Inflation from XML uses this (Context, AttributeSet) constructor. init builds the whole menu
     * during construction, so every row exists before the view is attached.
     */
    class SettingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
        MenuGroupView(context, attrs) {
        init {
            initSettingItems()
        }

        /**
         * All rows share one sub-group with div_color dividers between them, and their order here
         * is their order on screen. Each listener is a lambda inside its row's builder, so title
         * read in it is that row's own title at click time.
         */
        private fun initSettingItems() {
            addSubGroup {
                addItem {
                    title = getStringRes(R.string.setting_profile_security)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    // The cast to SettingsActivity here, and to Activity in the announce row,
                    // throws ClassCastException unless the view was inflated with a
                    // SettingsActivity context.
                    onMenuClickListener = {
                        context.startActivity(Intent(context, ProfileSecurityActivity::class.java))
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }

                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.setting_feed_back)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage("https://h5.app.example/artist/feedback")
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }

                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.setting_user_protocol)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage("https://cdn1.example/docs/user_agreement.html")
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }
                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.setting_privacy_protocol)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage("https://cdn1.example/docs/privacy_agreement.html")
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }
                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.setting_permission)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage("https://cdn1.example/docs/apply_for_access.html")
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }
                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.personal_info_collect_settings)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    // Unlike the other rows, this one reports through AccountDependencies.reporter
                    // with an empty mutable map instead of reportOptionClick, so no entrance_type
                    // is sent.
                    onMenuClickListener = {
                        AnnounceManager.startAnnounce(context as Activity)
                        AccountDependencies.reporter.invoke(
                            "click_private_information_setting_pm", mutableMapOf()
                        )
                    }
                }
                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.personal_info_access_and_management)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        context.startActivity(Intent(context, PersonalInfoActivity::class.java))
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }
                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.download_personal_info)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        // This is the only page opened with hideBar "1". All the others use
                        // the default "0".
                        openWebPage("https://account.example/ucenter_web/app/person_information_download", "1")
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }
                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.setting_open_source)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage("https://cdn1.example/docs/open_source_license.html")
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }
                addDivider(R.color.div_color)

                addItem {
                    title = getStringRes(R.string.unsubscribe_account)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage("https://cdn2.example/docs/cancel_account.html")
                        reportOptionClick(context as SettingsActivity, title.toString())
                    }
                }
                addDivider(R.color.div_color)

                // Display-only row: no arrow and no click listener.
                // AccountDependencies.versionName is shown as right-hand text in the text_black_h3
                // color.
                addItem {
                    title = getStringRes(R.string.setting_version_name)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = false
                    rightText = AccountDependencies.versionName
                    rightTextColor = getColorRes(R.color.text_black_h3)
                }
            }
        }

        /**
         * Every web row goes through here. hideBar is passed to webRouter unchanged as a string,
         * and defaults to "0" when the caller leaves it out.
         */
        fun openWebPage(url: String, hideBar: String = "0") {
            AccountDependencies.webRouter.invoke(context, url, hideBar)
        }

        /**
         * Reads from the view's context resources, so the text follows that context's locale and
         * configuration.
         */
        fun getStringRes(@StringRes id: Int): String {
            return context.resources.getString(id)
        }

        /**
         * With null as the theme, the color is resolved without theme attributes; ResourcesCompat
         * picks the matching framework call for the device's API level.
         */
        fun getColorRes(@ColorRes id: Int): Int {
            return ResourcesCompat.getColor(context.resources, id, null)
        }
    }
}
