package com.bytedance.heycan.homepage

import android.view.View
import android.widget.RelativeLayout
import com.bytedance.heycan.R
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.ui.base.BasePopupFragment

/**
 * The first-launch popup of the user agreement and privacy policy. Agreeing records the consent
 * and runs the init that waits for it; declining leaves the app.
 */
class UserAgreementFragment : BasePopupFragment() {

    override val layoutResId: Int = R.layout.fragment_user_agreement

    init {
        // The popup stays until the user chooses; back and outside taps do not close it.
        cancelable = false
    }

    override fun onContentViewCreated(view: View, layoutParams: RelativeLayout.LayoutParams) {
        view.findViewById<View>(R.id.agreement_user_link)?.setOnClickListener {
            HomepageConfig.webViewRouter(it.context, USER_AGREEMENT_URL)
        }
        view.findViewById<View>(R.id.agreement_privacy_link)?.setOnClickListener {
            HomepageConfig.webViewRouter(it.context, PRIVACY_POLICY_URL)
        }
        view.findViewById<View>(R.id.agreement_agree)?.setOnClickListener { onAgree() }
        view.findViewById<View>(R.id.agreement_decline)?.setOnClickListener { activity?.finish() }
    }

    private fun onAgree() {
        HomepageConfig.HomepagePreferences.hasUserAgreed = true
        HomepageConfig.onReadyCallback?.invoke()
        activity?.let { HomepageConfig.checkAppUpgrade(it, "home_page") }
        dismiss()
    }

    companion object {
        const val USER_AGREEMENT_URL = "https://cdn1.example/docs/user_agreement.html"
        const val PRIVACY_POLICY_URL = "https://cdn1.example/docs/privacy_agreement.html"
    }
}
