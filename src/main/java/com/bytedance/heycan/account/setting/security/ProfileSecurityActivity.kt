/*
 * Runs the account security page, which shows the bound mobile number and a list of linked apps
 * that the user can bind or unbind. The layout is data-bound to a ProfileSecurityViewModel. The
 * view model's LiveData drives the number text, the app list, error toasts and a loading dialog.
 * User actions call view model methods with success and fail callbacks; those callbacks switch to
 * the UI through bindUi and then update the adapter or show a toast. toString returns the page
 * name, which every report uses as "from_page".
 */
package com.bytedance.heycan.account.setting.security

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.account.sdk.login.callback.FlowListenerAdapter
import com.bytedance.account.sdk.login.flow.task.ChangeMobileTask
import com.bytedance.account.sdk.login.model.ExtraRequest
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.heycan.R
import com.bytedance.heycan.account.AccountConfig
import com.bytedance.heycan.account.binding.SecurityBinding
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.setting.security.model.SecurityAccountItem
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.bindUi
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.sdk.account.impl.AccountApiProvider

/*
 * 账号安全页Activity
 */
class ProfileSecurityActivity : BaseActivity() {
    /**
     * Both lateinit fields must be assigned before use: binding is set in onCreate and adapter in
     * setupViews. Reading either one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: SecurityBinding
    lateinit var adapter: ProfileSecurityAdapter

    /**
     * The view model is created on the first getVM call, which comes after super.onCreate. It is
     * scoped to this activity, so it survives configuration changes.
     */
    private val viewModelLazy = lazy<ProfileSecurityViewModel> { ViewModelProvider(this).get(ProfileSecurityViewModel::class.java) }

    /**
     * The dialog is created by the first loading emission and reused for every later one.
     */
    var loadingDialog: Dialog? = null

    fun getVM() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        HeliosActivityUtils.onActivityCreated(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.security.ProfileSecurityActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<SecurityBinding>(this, R.layout.activity_profile_security_layout).apply {
            setSecurity(getVM())
            // Without a lifecycleOwner, LiveData bound in the layout would not update the views.
            lifecycleOwner = this@ProfileSecurityActivity
        }

        getVM().initPvParams(this)

        // The observers are registered before setupViews assigns adapter. This is safe because
        // LiveData only dispatches once the activity reaches STARTED, and that happens after
        // onCreate returns.
        observeViewModel()
        setupViews()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.security.ProfileSecurityActivity", "onCreate", false)
    }

    /**
     * The bind request and the click report go out together; the report does not wait for the
     * result. If the app id is missing from AccountConfig.appNames, an empty name is reported.
     */
    fun bindApp(app: SecurityAccountItem) {
        getVM().bindAccount(this, app.appId, toString(), success = { uid ->
            bindUi {
                adapter.markBound(app.appId, uid)
                AccountDependencies.instance.toast(this@ProfileSecurityActivity, getString(R.string.bind_success))
            }
        }, fail = { error ->
            bindUi { AccountDependencies.instance.toast(this@ProfileSecurityActivity, error ?: getString(R.string.bind_failed)) }
        })
        // The shared "from_page" param is set before the click event is sent.
        ReportManager.putParam("from_page", "account_security")
        val appName = AccountConfig.appNames[app.appId] ?: ""
        AccountDependencies.instance.reporter(
            "bind_button_click",
            mutableMapOf("bind_app" to appName, "from_page" to toString())
        )
    }

    private fun setupViews() {
        binding.loading.addView(AccountDependencies.instance.createLoadingView(this))

        binding.mobileEditText.setOnClickListener {
            // A null number is formatted as an empty string, so the text still renders.
            val currentInfo = String.format(resources.getString(R.string.profile_mobile_change_current), getVM().mobileNumber.value.orEmpty())
            showConfirmDialog(
                resources.getString(R.string.profile_mobile_change_tip),
                currentInfo,
                positiveRes = R.string.profile_mobile_change_cancel,
                negativeRes = R.string.profile_mobile_change_confirm,
                positiveAction = {
                    getVM().clearPending()
                    changeMobile()
                },
                negativeAction = {}
            )
        }

        // Clicking an item starts binding right away. Unbinding goes through a confirm dialog
        // first.
        adapter = ProfileSecurityAdapter().apply {
            onItemClick = { security -> bindApp(security) }

            // The unbind click is reported before the dialog opens, so a cancelled unbind is still
            // counted.
            onUnbindClick = { appId, name ->
                AccountDependencies.instance.reporter(
                    "unbind_button_click",
                    mapOf(
                        "unbind_app" to (AccountConfig.appNames[appId] ?: ""),
                        "from_page" to this@ProfileSecurityActivity.toString()
                    )
                )

                showConfirmDialog(
                    String.format(resources.getString(R.string.unbind_confirm_tip), name),
                    null,
                    positiveRes = R.string.unbind_confirm,
                    negativeRes = R.string.unbind_cancel,
                    positiveAction = {
                        getVM().unbindApp(appId, this@ProfileSecurityActivity.toString(), success = {
                            bindUi { adapter.markUnbound(appId) }
                        }, fail = {
                            bindUi {
                                // If the error is null, the unbind_failed string is shown.
                                AccountDependencies.instance.toast(this@ProfileSecurityActivity, it ?: resources.getString(R.string.unbind_failed))
                            }
                        })
                    },
                    negativeAction = {}
                )
            }
        }.also { adapter ->
            binding.appList.adapter = adapter
            // The list is laid out vertically, one app per row.
            binding.appList.layoutManager = LinearLayoutManager(this)
        }

        binding.closeButton.setOnClickListener { finish() }
    }

    /** Opens the change-mobile flow; the page shows the new number once it has succeeded. */
    private fun changeMobile() {
        // postValue can be called from any thread. The mobileNumber observer then rewrites
        // mobileBindTv.
        ChangeMobileTask.start(this, ExtraRequest.Builder().setListener(object : FlowListenerAdapter() {
            override fun onSuccess() {
                getVM().mobileNumber.postValue(AccountApiProvider.getInstance().mobile)
            }
        }).build())
    }

    // Page name, also reported as the "from_page" value
    override fun toString(): String = "account_security"


    private fun observeViewModel() {
        with(getVM()) {
            // Example: with a bound number of 13800000000, the mobile_number_has_bind format
            // string is filled with that number.
            mobileNumber.observe(this@ProfileSecurityActivity, Observer { number ->
                with(binding) {
                    mobileBindTv.text = String.format(resources.getString(R.string.mobile_number_has_bind), number)
                }
            })

            // Each emission replaces the whole list and redraws every row. After that, the loading
            // container that setupViews filled is passed to hideGone.
            boundApps.observe(this@ProfileSecurityActivity, Observer { apps ->
                with(adapter) {
                    items.clear()
                    items.addAll(apps)
                    notifyDataSetChanged()
                }
                binding.loading.hideGone()
            })

            // A null message falls back to a fixed query-failed text.
            errorMessage.observe(this@ProfileSecurityActivity, Observer { message ->
                AccountDependencies.instance.toast(this@ProfileSecurityActivity, message ?: "查询用户信息失败, 请重试")
            })

            loading.observe(this@ProfileSecurityActivity, Observer {
                if (loadingDialog == null) {
                    loadingDialog = AccountDependencies.instance.createLoadingDialog(this@ProfileSecurityActivity, null)
                }

                // Checking isShowing means repeated true or false emissions neither show the
                // dialog twice nor dismiss a hidden one.
                if (it && loadingDialog?.isShowing == false) loadingDialog?.show()
                else if (!it && loadingDialog?.isShowing == true) loadingDialog?.dismiss()
            })
        }
    }


    /**
     * The callers' title, message, button labels and actions are passed through to
     * AccountDependencies with this activity as the context.
     */
    fun showConfirmDialog(
        title: String,
        message: String?,
        @StringRes positiveRes: Int,
        @StringRes negativeRes: Int,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ) {
        AccountDependencies.instance.showConfirmDialog(this, title, message, positiveRes, negativeRes, negativeAction, positiveAction)
    }

    /**
     * Each lifecycle override calls its HeliosActivityUtils hook before the super call.
     */
    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPaused(this)
        super.onPause()
    }

    public override fun onResume() {
        HeliosActivityUtils.onActivityResumed(this)
        // ActivityAgent.onTrace is called with true before super and with false after it.
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.security.ProfileSecurityActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.security.ProfileSecurityActivity", "onResume", false)
    }

    public override fun onStart() {
        HeliosActivityUtils.onActivityStarted(this)
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.security.ProfileSecurityActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.security.ProfileSecurityActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStopped(this)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Only the true trace call is made here, ahead of super.
        ActivityAgent.onTrace("com.bytedance.heycan.account.setting.security.ProfileSecurityActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
