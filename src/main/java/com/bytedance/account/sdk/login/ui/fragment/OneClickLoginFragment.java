/*
 * Drives the carrier one-click login page. onCreate works out the available third-party platforms
 * from the login config. onViewCreated places the title, binds the buttons, applies colours,
 * corner radii and configurable texts, and then asks the presenter for carrier info.
 * updatePhoneNumber fills in the masked number, the carrier certification text and the protocol
 * text, and only then reveals the content. The platforms list is shared between the icon row and
 * the "more" dialog, which lists every entry after the first two.
 */
package com.bytedance.account.sdk.login.ui.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.ShareAppInfo;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.thirdparty.ThirdPartyLoginHelper;
import com.bytedance.account.sdk.login.ui.contract3.CarrierContract;
import com.bytedance.account.sdk.login.ui.presenter2.OneClickLoginPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.account.sdk.login.ui.widget.MoreLoginDialog;
import com.bytedance.account.sdk.login.ui.widget.ThirdPartyLoginIconLayout;
import com.bytedance.heycan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneClickLoginFragment extends BaseLoginFragment implements CarrierContract.View2,
        ThirdPartyLoginIconLayout.PlatformIconClickListener, MoreLoginDialog.MoreLoginClickListener {

    private TextView mobileText;
    private TextView certificationText;
    private Button oneLoginButton;
    private Button otherLoginButton;
    private ThirdPartyLoginIconLayout thirdPartyIconLayout;
    private View contentRoot;
    private List<ShareAppInfo> platforms;
    private MoreLoginDialog platformDialog;

    @Override
    protected CarrierContract.Presenter createPresenter() {
        return buildPresenter();
    }

    /**
     * createPresenter delegates here, so a subclass can supply another presenter by overriding
     * this one method.
     */
    protected CarrierContract.Presenter buildPresenter() {
        return new OneClickLoginPresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginConfig config = getLoginConfig();
        if (config != null) {
            // If there is no login config, platforms stays null, and onViewCreated then leaves the
            // icon layout without data or listener.
            platforms = ThirdPartyLoginHelper.getAvailablePlatforms(getContext(), config.thirdParties, config.thirdPartyConfig);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same logo test as the base class: 24dp top margin when a logo is shown (resId >
        // 0) and 40dp when it is not. The cast assumes the parent layout gives margin layout
        // params.
        if (mainTips != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainTips.getLayoutParams();
            int resId = loginManager.logoResId;
            if (resId > 0) {
                params.topMargin = (int) CommonUtils.dp2px(getContext(), 24);
            } else {
                params.topMargin = (int) CommonUtils.dp2px(getContext(), 40);
            }
            mainTips.setLayoutParams(params);
        }
        mobileText = view.findViewById(R.id.tv_mobile);
        certificationText = view.findViewById(R.id.tv_certification);
        contentRoot = view.findViewById(R.id.content_root);
        otherLoginButton = view.findViewById(R.id.btn_other_mobile_login);
        otherLoginButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                Bundle args = new Bundle();
                // Opens page 4 and passes the presenter's current carrier under the key "carrier",
                // so the receiving page can read it from its arguments.
                args.putString("carrier", ((CarrierContract.Presenter) presenter).getCarrier());
                getHostCallback().showFragment(4, args);
            }
        });
        oneLoginButton = view.findViewById(R.id.btn_one_login);
        oneLoginButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // The login request is not sent until the agreement is checked; the check itself
                // comes from the base class.
                if (!isAgreementChecked()) {
                    return;
                }
                ((CarrierContract.Presenter) presenter).oneClickLogin();
            }
        });
        thirdPartyIconLayout = view.findViewById(R.id.third_party_login_icon_layout);
        // The icon row gets a listener and data only when platforms were computed in onCreate.
        if (platforms != null) {
            thirdPartyIconLayout.setPlatformIconClickListener(this);
            thirdPartyIconLayout.setThirdPartyPlatformData(platforms);
        }
        // Colours come first, then corner radii from the final backgrounds, then texts. The
        // carrier request is made last, once every view that updatePhoneNumber writes to has been
        // bound.
        applyViewColors();
        applyButtonStyles();
        fillTexts();
        ((CarrierContract.Presenter) presenter).requestCarrierInfo();
    }

    private void applyViewColors() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) {
            return;
        }
        mobileText.setTextColor(colorConfig.mainTextColor);
        certificationText.setTextColor(colorConfig.subTextColor);
        otherLoginButton.setTextColor(colorConfig.mainTextColor);
        // The one-click button is tinted with the primary colour. The other button gets a 0.5dp
        // stroke in the border colour, but only when its background is a GradientDrawable.
        tintDrawable(oneLoginButton.getBackground(), colorConfig.primaryColor);
        Drawable background = otherLoginButton.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke((int) CommonUtils.dp2px(getContext(), .5f) , colorConfig.borderColor);
        }
    }

    private void applyButtonStyles() {
        CommonUtils.setButtonCornerRadius(oneLoginButton, oneLoginButton.getBackground(), getCornerRadius());
        CommonUtils.setButtonCornerRadius(otherLoginButton, otherLoginButton.getBackground(), getCornerRadius());
    }

    private void fillTexts() {
        LoginConfig loginConfig = getLoginConfig();
        if (loginConfig != null) {
            String title = loginConfig.pageTitle;
            // Page type 3 holds the overrides. An empty "pageTitle" falls back to
            // loginConfig.pageTitle, and then to the default tip string. Without a page config,
            // both button texts keep their layout values.
            JSONObject pageConfig = getPageConfig(3);
            if (pageConfig != null) {
                title = pageConfig.optString("pageTitle");
                if (TextUtils.isEmpty(title)) {
                    title = loginConfig.pageTitle;
                }
                String oneClickLoginButtonText = pageConfig.optString("loginButtonText");
                String defaultText = getString(R.string.account_x_one_login);
                // When no checkbox is displayed, the default button text is the variant that
                // mentions the protocol, since there is no separate box to tick.
                if (!loginConfig.shouldDisplayCheckBox()) {
                    defaultText = getString(R.string.account_x_carrier_one_login_with_protocol);
                }
                oneLoginButton.setText(TextUtils.isEmpty(oneClickLoginButtonText) ? defaultText : oneClickLoginButtonText);
                String otherLoginButtonText = pageConfig.optString("otherLoginButtonText");
                otherLoginButton.setText(TextUtils.isEmpty(otherLoginButtonText) ? getString(R.string.account_x_login_with_other_mobile) : otherLoginButtonText);
            }
            mainTips.setText(TextUtils.isEmpty(title) ? getString(R.string.account_x_login_tip) : title);
        }
    }

    @Override
    public void updatePhoneNumber() {
        String phoneNum = ((CarrierContract.Presenter) presenter).getSecurityPhone();
        if (!TextUtils.isEmpty(phoneNum)) {
            // Only an 11-character string that contains "****" is regrouped: for example
            // "138****5678" becomes "138 **** 5678" (characters 0–2 and 7–10). Other strings are
            // shown unchanged. An empty number leaves the text as it was, but the rest of the
            // method still runs.
            if (phoneNum.contains("****") && phoneNum.length() == 11) {
                StringBuilder sb = new StringBuilder();
                sb.append(phoneNum.substring(0, 3)).append(" **** ").append(phoneNum.substring(7, 11));
                mobileText.setText(sb.toString());
            } else {
                mobileText.setText(phoneNum);
            }
        }
        certificationText.setText(getString(R.string.account_x_carrier_certify_service, ((CarrierContract.Presenter) presenter).getCarrierText()));
        protocolView.setProtocolText(buildProtocolSpan(getProtocolPrefix(), ((CarrierContract.Presenter) presenter).getCarrier()));
        // The content and the icon row become visible only here, after the carrier data has been
        // applied.
        contentRoot.setVisibility(View.VISIBLE);
        thirdPartyIconLayout.setVisibility(View.VISIBLE);
        MonitorUtils.loginNotify("one_click", ((CarrierContract.Presenter) presenter).getCarrier());
    }

    @Override
    public String getProtocolPrefix() {
        // The prefix is the config's prefix text when it is non-empty, and otherwise the default
        // string. The carrier-specific agreement phrase, formatted with the carrier text, is then
        // appended to it.
        String carrierPrefix = getString(R.string.account_x_protocol_prefix_text);
        final LoginConfig loginConfig = getLoginConfig();
        if (loginConfig != null && !TextUtils.isEmpty(loginConfig.getPrefixText())) {
            carrierPrefix = loginConfig.getPrefixText();
        }
        return carrierPrefix + getString(R.string.account_x_mobile_one_login_protocol_and_privacy_policy, ((CarrierContract.Presenter) presenter).getCarrierText());
    }

    @Override
    public void handleBackPress() {
        super.handleBackPress();
        // The exit event is recorded after the base handler, which does nothing.
        MonitorUtils.loginExit("one_click");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_mobile_one_login;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the fragment's view.
        if (platformDialog != null && platformDialog.isShowing()) {
            platformDialog.dismiss();
        }
    }

    /**
     * Icon clicks and "more" dialog clicks both go to the same presenter method.
     */
    @Override
    public void onPlatformIconClick(String platformName) {
        ((CarrierContract.Presenter) presenter).onPlatformClick(platformName);
    }

    @Override
    public void onPlatformClick(String platformName) {
        ((CarrierContract.Presenter) presenter).onPlatformClick(platformName);
    }

    @Override
    public void onMoreClick() {
        // Ignored when the fragment is detached or hidden, so no dialog is shown for a page the
        // user cannot see.
        if (!isAdded() || !isVisible()) {
            return;
        }
        if (platformDialog != null && platformDialog.isShowing()) {
            platformDialog.dismiss();
        }
        platformDialog = new MoreLoginDialog(getContext());
        // Copies the list so the field is not changed, then drops the first two entries and leaves
        // the rest for the dialog. This expects platforms to be non-null with at least two
        // entries.
        List<ShareAppInfo> platforms = new ArrayList<>(this.platforms);
        platforms.remove(0);
        platforms.remove(0);
        platformDialog.platforms = platforms;
        platformDialog.listener = this;
        platformDialog.show();
    }

    @Override
    public boolean isAgreementChecked() {
        return super.isAgreementChecked();
    }

}
