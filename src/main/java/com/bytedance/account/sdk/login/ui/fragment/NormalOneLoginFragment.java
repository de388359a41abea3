/*
 * Shows a one-tap login page for an account taken from shared login info. A ShareLoginPresenter
 * loads share-login apps when the view is built. Once the buttons are wired and styled, it queries
 * the share-login info. Theme colours, corner radius and the texts from the login config and page
 * config 2 are applied before that query, so the content is already styled when showLoginResult
 * makes it visible and fills in the nickname and avatar. The login button goes to the presenter
 * only after the agreement check passes, and the other-login link asks the host for flow 2.
 */
package com.bytedance.account.sdk.login.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract3.ThirdPartyContract;
import com.bytedance.account.sdk.login.ui.presenter2.ShareLoginPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.model.ShareLoginInfo;

import org.json.JSONObject;

/**
 * One-tap page fed by a ShareLoginInfo. The content stays as laid out until showLoginResult reveals
 * it.
 */
public class NormalOneLoginFragment extends BaseLoginFragment implements ThirdPartyContract.View2 {
    private View contentRoot;
    private TextView nicknameView;
    private ImageView avatarView;
    private Button oneLoginButton;
    private TextView otherLoginView;

    @Override
    public boolean isAgreementChecked() {
        return super.isAgreementChecked();
    }

    @Override
    protected ThirdPartyContract.Presenter createPresenter() {
        return createNormalLoginPresenter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Factory called by createPresenter, which subclasses may override. Whatever it returns must
     * implement ThirdPartyContract.Presenter, because every use of presenter in this class casts
     * to that type.
     */
    protected ThirdPartyContract.Presenter createNormalLoginPresenter() {
        return new ShareLoginPresenter(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, and only then is loadShareLoginApps called on the
        // presenter.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        ((ThirdPartyContract.Presenter) presenter).loadShareLoginApps();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mainTips comes from the base class and may be null. Its layout params are cast to
        // MarginLayoutParams, so the parent must give margin-capable params.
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

        contentRoot = view.findViewById(R.id.content_root);
        // The recent-login hint in the shared layout is hidden with INVISIBLE, so it still takes
        // up its space.
        view.findViewById(R.id.tv_recent_login_tips).setVisibility(View.INVISIBLE);
        nicknameView = view.findViewById(R.id.tv_nickname);
        avatarView = view.findViewById(R.id.iv_avatar);

        oneLoginButton = view.findViewById(R.id.btn_one_login);
        oneLoginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Taps are dropped while the agreement is unchecked; nothing is sent to the
                // presenter.
                if (isAgreementChecked()) {
                    ((ThirdPartyContract.Presenter) presenter).onOneLoginClick();
                }
            }
        });

        otherLoginView = view.findViewById(R.id.tv_other_login);
        otherLoginView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Hands control back to the host as flow 2 with no arguments.
                getHostCallback().showNextFlow(2, null);
            }
        });


        // Styling and text run before queryShareLoginInfo, so a quick result never shows an
        // unstyled block.
        applyThemeColors();
        updateLoginButton();
        updateTitle();

        ((ThirdPartyContract.Presenter) presenter).queryShareLoginInfo();
    }


    private void applyThemeColors() {
        ColorConfig colorConfig = getThemeStyle();
        // With no theme, the layout's own colours and button background are left as they are.
        if (colorConfig == null) return;

        nicknameView.setTextColor(colorConfig.mainTextColor);
        otherLoginView.setTextColor(colorConfig.mainTextColor);
        tintDrawable(oneLoginButton.getBackground(), colorConfig.primaryColor);
    }

    private void updateLoginButton() {
        CommonUtils.setButtonCornerRadius(oneLoginButton, oneLoginButton.getBackground(), getCornerRadius());
    }

    /**
     * Title precedence: page config "pageTitle", then loginConfig.pageTitle, then
     * account_x_login_tip. For example, if the page config has no "pageTitle", optString returns
     * "", and a null loginConfig.pageTitle then gives the tip string. With no login config,
     * nothing is changed.
     */
    private void updateTitle() {
        LoginConfig loginConfig = getLoginConfig();
        if (loginConfig != null) {
            String title = loginConfig.pageTitle;
            JSONObject pageConfigJson = getPageConfig(2);
            if (pageConfigJson != null) {
                String pageConfigTitle = pageConfigJson.optString("pageTitle");
                if (!TextUtils.isEmpty(pageConfigTitle)) {
                    title = pageConfigTitle;
                }
                // The button text is set only when page config 2 exists; otherwise the layout's
                // text stays. An empty "loginButtonText" falls back to a default that depends on
                // shouldDisplayCheckBox.
                String buttonTitle = pageConfigJson.optString("loginButtonText");
                String defaultTitle = loginConfig.shouldDisplayCheckBox() ? getString(R.string.account_x_one_login) :
                        getString(R.string.account_x_safe_env_one_login_with_protocol);
                oneLoginButton.setText(TextUtils.isEmpty(buttonTitle) ? defaultTitle : buttonTitle);
            }

            mainTips.setText(TextUtils.isEmpty(title) ? getString(R.string.account_x_login_tip) : title);
        }
    }

    @Override
    public void showLoginResult(ShareLoginInfo result) {
        // Reports the page as shown under the "normal_oneclick" tag, the same tag handleBackPress
        // uses for the exit.
        MonitorUtils.loginNotify("normal_oneclick", null);

        otherLoginView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.VISIBLE);
        // The nickname is filled in here, and the avatar download into avatarView is left to the
        // presenter.
        nicknameView.setText(result.userName);
        ((ThirdPartyContract.Presenter) presenter).loadImage(result.avatarUrl, avatarView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_common_one_login;
    }

    @Override
    public void handleBackPress() {
        // The base back handling runs before the exit event is logged.
        super.handleBackPress();
        MonitorUtils.loginExit("normal_oneclick");
    }
}
