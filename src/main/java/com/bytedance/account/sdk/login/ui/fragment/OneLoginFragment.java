/*
 * Shows a trust-device one-tap login page. After the view is set up, a TrustDeviceLoginPresenter
 * queries login info, and showAuthResult stores the result. onTrustDeviceChecked then either
 * reveals the account block or sends the host to another fragment or flow. That choice depends on
 * whether trust login is enabled and on loginInfo.platform. Theme, login config and page config 1
 * supply the styling, title and button text, all applied before the query. The login button passes
 * the stored mobile number to the presenter once the agreement is checked, and the other-login
 * link asks the host for flow 1.
 */
package com.bytedance.account.sdk.login.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.MobileOneLoginHelper;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract3.AuthContract;
import com.bytedance.account.sdk.login.ui.presenter2.TrustDeviceLoginPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.auth.model.AreaCodeInfo;
import com.bytedance.sdk.account.info.model.LoginInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * One-tap page that shows the account from the auth result. The presenter's onTrustDeviceChecked
 * callback decides whether it stays or hands off to another page.
 */
public class OneLoginFragment extends BaseLoginFragment implements AuthContract.View2 {

    private View contentRoot;
    private TextView nicknameView;
    private ImageView avatarView;
    private Button oneLoginButton;
    private TextView otherLoginView;

    /**
     * Set by showAuthResult. The login button and onTrustDeviceChecked read it without a null
     * check, so the auth result must arrive first.
     */
    public LoginInfo loginInfo;

    @Override
    public boolean isAgreementChecked() {
        return super.isAgreementChecked();
    }

    @Override
    protected AuthContract.Presenter createPresenter() {
        return createOneLoginPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Factory called by createPresenter. An override must return an AuthContract.Presenter, since
     * every use of presenter here casts to it.
     */
    protected AuthContract.Presenter createOneLoginPresenter() {
        return new TrustDeviceLoginPresenter(getContext());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mainTips may be null. Its layout params must be MarginLayoutParams for this cast to
        // succeed.
        if (mainTips != null) {
            ViewGroup.MarginLayoutParams frameLayoutParams = (ViewGroup.MarginLayoutParams) mainTips.getLayoutParams();
            // Uses a 24dp top margin when a logo is set and 40dp otherwise.
            if (loginManager.logoResId > 0) {
                frameLayoutParams.topMargin = (int) CommonUtils.dp2px(getContext(), 24.0F);
            } else {
                frameLayoutParams.topMargin = (int) CommonUtils.dp2px(getContext(), 40.0F);
            }
            mainTips.setLayoutParams(frameLayoutParams);
        }

        // Unlike the share-login page, this page leaves the recent-login tip as the layout sets
        // it.
        contentRoot = view.findViewById(R.id.content_root);
        nicknameView = view.findViewById(R.id.tv_nickname);
        avatarView = view.findViewById(R.id.iv_avatar);

        oneLoginButton = view.findViewById(R.id.btn_one_login);
        oneLoginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The agreement check gates the call. The number sent comes from the loginInfo
                // stored by showAuthResult.
                if (isAgreementChecked()) {
                    ((AuthContract.Presenter) presenter).onPlatformLoginClick(loginInfo.mobileNum);
                }
            }
        });

        otherLoginView = view.findViewById(R.id.tv_other_login);
        otherLoginView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Hands the host flow 1 with no arguments. Platforms 3, 4 and 5 in
                // onTrustDeviceChecked use the same route.
                getHostCallback().showNextFlow(1, null);
            }
        });

        // Styling and text are applied before queryLoginInfo starts the asynchronous result chain.
        applyThemeColors();
        updateLoginButton();
        updateTitle();
        ((AuthContract.Presenter) presenter).queryLoginInfo();
    }

    private void applyThemeColors() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) return;

        nicknameView.setTextColor(colorConfig.mainTextColor);
        otherLoginView.setTextColor(colorConfig.mainTextColor);
        tintDrawable(oneLoginButton.getBackground(), colorConfig.primaryColor);
    }

    private void updateLoginButton() {
        CommonUtils.setButtonCornerRadius(oneLoginButton, oneLoginButton.getBackground(), getCornerRadius());
    }

    private void updateTitle() {
        LoginConfig loginConfig = getLoginConfig();
        if (loginConfig != null) {
            String title = loginConfig.pageTitle;
            // Reads page config 1. Its "pageTitle" overrides loginConfig.pageTitle, and its
            // "loginButtonText" overrides the checkbox-dependent default. With no page config, the
            // button keeps its layout text.
            JSONObject pageConfigJson = getPageConfig(1);
            if (pageConfigJson != null) {
                String pageConfigTitle = pageConfigJson.optString("pageTitle");
                if (!TextUtils.isEmpty(pageConfigTitle)) {
                    title = pageConfigTitle;
                }
                String buttonTitle = pageConfigJson.optString("loginButtonText");
                String defaultTitle = loginConfig.shouldDisplayCheckBox() ? getString(R.string.account_x_one_login) :
                        getString(R.string.account_x_safe_env_one_login_with_protocol);
                oneLoginButton.setText(TextUtils.isEmpty(buttonTitle) ? defaultTitle : buttonTitle);
            }

            mainTips.setText(TextUtils.isEmpty(title) ? getString(R.string.account_x_login_tip) : title);
        }
    }

    @Override
    public void showAuthResult(LoginInfo result) {
        // Only stores the result. Nothing becomes visible until onTrustDeviceChecked.
        loginInfo = result;
    }

    @Override
    public void onTrustDeviceChecked() {
        // When trust login is enabled, the account is shown whatever the platform.
        hideLoading();
        if (((AuthContract.Presenter) presenter).isTrustLoginEnabled()) {
            showOneLoginInfo();
            MonitorUtils.loginNotify("trustdevice_one_click", null);
            return;
        }

        // Routing by platform: 1 shows fragment 3, and 2 depends on the cached carrier info. 6
        // shows the account on this page, while 3, 4 and 5 move to flow 1. Any other value leaves
        // the page as it is, with loading hidden and the content not shown.
        if (loginInfo.platform == 1) {
            getHostCallback().showFragment(3, null);
        } else if (loginInfo.platform == 2) {
            Map<String, String> cacheData = MobileOneLoginHelper.getCarrierInfo();
            String mobileNum = cacheData.get("mobile");
            String carrier = cacheData.get("carrier");
            // Fragment 4 is used when the carrier cache lacks either the mobile number or the
            // carrier name; with both present, platform 2 goes to fragment 3 like platform 1.
            if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(carrier)) {
                Bundle bundle = new Bundle();
                AreaCodeInfo areaCodeInfo = loginInfo.areaCodeInfo;
                if (areaCodeInfo != null) {
                    Integer code = areaCodeInfo.code;
                    // A code of 44 becomes "+44", and a null code becomes an empty string. When
                    // areaCodeInfo itself is null, the bundle has no "area_code" key at all.
                    bundle.putString("area_code", code != null ? "+" + code : "");
                }
                bundle.putString("mobile_num", loginInfo.mobileNum);
                getHostCallback().showFragment(4, bundle);
            } else {
                getHostCallback().showFragment(3, null);
            }
        } else if (loginInfo.platform == 6) {
            showOneLoginInfo();
        } else if (loginInfo.platform == 3 || loginInfo.platform == 5
                || loginInfo.platform == 4) {
            getHostCallback().showNextFlow(1, null);
        }
    }

    private void showOneLoginInfo() {
        // Reveals the "other login" link and the account block, which showAuthResult never does by
        // itself.
        otherLoginView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.VISIBLE);
        // The avatar is loaded by the presenter into avatarView from the stored URL.
        nicknameView.setText(loginInfo.nickname);
        ((AuthContract.Presenter) presenter).loadImage(loginInfo.avatarUrl, avatarView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_common_one_login;
    }

    @Override
    public void handleBackPress() {
        super.handleBackPress();
        // Logs the exit under "trustdevice_one_click", the same tag used when the trust-login
        // branch shows the account.
        MonitorUtils.loginExit("trustdevice_one_click");
    }

}
