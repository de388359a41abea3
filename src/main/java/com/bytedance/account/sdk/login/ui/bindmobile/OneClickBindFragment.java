/*
 * Shows the one-click bind page. onViewCreated wires two debounced buttons, applies theme colors,
 * corner radii and configured texts, and then asks the presenter for carrier info. The presenter
 * answers through showCarrierInfo, which fills in the masked number, the carrier certification and
 * the protocol text, reveals the content and reports to monitoring. The one-bind button calls
 * bindOneClick only after the agreement is checked, while the other button opens page 51 tagged
 * "oneclick_bind". getProtocolPrefix joins a configurable prefix with carrier-specific wording.
 */
package com.bytedance.account.sdk.login.ui.bindmobile;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.BindMobileConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.contract.OneClickBindContract;
import com.bytedance.account.sdk.login.ui.presenter.OneClickBindPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.heycan.R;

import org.json.JSONObject;

/**
 * 一键登录绑定手机号页面
 */
public class OneClickBindFragment extends BaseBindFragment implements OneClickBindContract.View2 {

    /**
     * 关联的手机号
     */
    private TextView phoneText;
    /**
     * 认证服务
     */
    private TextView certifyText;
    /**
     * 内容容器
     */
    private View contentRoot;

    /**
     * 其他手机号绑定
     */
    private Button otherMobileButton;

    /**
     * 一键绑定
     */
    private Button oneBindButton;

    /**
     * Delegates to createOneClickPresenter, a protected hook that a subclass can override to
     * supply another presenter.
     */
    @Override
    protected OneClickBindContract.Presenter createPresenter() {
        return createOneClickPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected OneClickBindContract.Presenter createOneClickPresenter() {
        return new OneClickBindPresenter(getContext());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneText = view.findViewById(R.id.tv_mobile);
        certifyText = view.findViewById(R.id.tv_certification);

        contentRoot = view.findViewById(R.id.content_root);

        otherMobileButton = view.findViewById(R.id.btn_other_mobile_bind);
        // Page 51 is also what the presenter's conflict dialog opens; the enter_from key is the
        // one MobileBindPresenter.onCreate reads.
        otherMobileButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("enter_from", "oneclick_bind");
                getHostCallback().showFragment(51, bundle);
            }
        });

        oneBindButton = view.findViewById(R.id.btn_one_bind);
        oneBindButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // When the agreement is not checked, no bind request is sent from here.
                if (isAgreementChecked()) {
                    ((OneClickBindContract.Presenter) presenter).bindOneClick();
                }
            }
        });

        // Styles and texts are applied first; the carrier lookup fills in the content afterwards
        // through showCarrierInfo.
        applyStyle();
        // Corner radii are set on whatever background each button has, after applyStyle has tinted
        // one and stroked the other.
        applyButtonStyle();
        applyConfigText();

        ((OneClickBindContract.Presenter) presenter).fetchCarrierInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_mobile_one_bind;
    }

    private void applyStyle() {
        ColorConfig style = getThemeStyle();
        if (style == null) {
            return;
        }

        phoneText.setTextColor(style.mainTextColor);
        certifyText.setTextColor(style.subTextColor);

        otherMobileButton.setTextColor(style.mainTextColor);

        // The one-bind button's background takes the primary color; the other button keeps its
        // fill and gets a border instead.
        tintDrawable(oneBindButton.getBackground(), style.primaryColor);

        Drawable drawable = otherMobileButton.getBackground();
        if (drawable != null && drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = ((GradientDrawable) drawable);
            // Half a dp converted to pixels; the int cast truncates, so 1.5 becomes 1.
            int strokeWidth = (int) CommonUtils.dp2px(getContext(), 0.5f);
            gradientDrawable.setStroke(strokeWidth, style.borderColor);
        }
    }


    private void applyButtonStyle() {

        CommonUtils.setButtonCornerRadius(
                oneBindButton,
                oneBindButton.getBackground(),
                getCornerRadius());

        CommonUtils.setButtonCornerRadius(
                otherMobileButton,
                otherMobileButton.getBackground(),
                getCornerRadius());

    }

    private void applyConfigText() {
        BindMobileConfig config = getBindMobileConfig();
        if (config == null) {
            return;
        }

        String title = config.pageTitle;
        // Per-type JSON overrides for type 50. When this is absent, the button texts keep the
        // layout's defaults and only the title logic below runs.
        JSONObject pageConfigJson = getJsonConfig(50);

        if (pageConfigJson != null) {
            // optString gives an empty string for a missing key, so an absent pageTitle keeps
            // config.pageTitle.
            String otherTitle = pageConfigJson.optString("pageTitle");
            if (!TextUtils.isEmpty(otherTitle)) {
                title = otherTitle;
            }

            String bindButtonText = pageConfigJson.optString("bindMobileButtonText");
            if (TextUtils.isEmpty(bindButtonText)) {
                bindButtonText = getString(R.string.account_x_carrier_one_bind_with_protocol);
            }
            oneBindButton.setText(bindButtonText);

            String otherButtonText = pageConfigJson.optString("bindOtherMobileButtonText");
            if (TextUtils.isEmpty(otherButtonText)) {
                otherButtonText = getString(R.string.account_x_bind_with_other_mobile);
            }
            otherMobileButton.setText(otherButtonText);

        }

        // Falls back to the tip the base class set, so an empty title never blanks the tips view.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.account_x_bind_mobile_tip);
        }

        // Replaces the base class's default tip with the resolved title.
        tipsView.setText(title);

    }

    @Override
    public void showCarrierInfo() {
        // Shows the masked mobile number and carrier info
        String mobile = ((OneClickBindContract.Presenter) presenter).getMobile();
        // A null or empty number leaves phoneText untouched.
        if (!TextUtils.isEmpty(mobile)) {

            // Only an 11-character masked number is respaced, e.g. "123****7890" becomes "123 ****
            // 7890"; anything else is shown as it is.
            if (mobile.contains("****") && mobile.length() == 11) {
                String mobileMask = mobile.substring(0, 3) + " **** " + mobile.substring(7, 11);
                phoneText.setText(mobileMask);
            } else {
                phoneText.setText(mobile);
            }
        }
        certifyText.setText(getString(R.string.account_x_carrier_certify_service,
                ((OneClickBindContract.Presenter) presenter).getCarrierText()));

        // Rebuilt here because both the prefix and the span depend on the carrier, which is only
        // known once the lookup returns.
        protocolView.setProtocolText(buildProtocolSpan(getProtocolPrefix(),
                ((OneClickBindContract.Presenter) presenter).getCarrierType()));

        // The content is revealed only once carrier data has arrived.
        contentRoot.setVisibility(View.VISIBLE);

        MonitorUtils.bindMobileNotify(getContext(), null, "oneclick_bind",
                ((OneClickBindContract.Presenter) presenter).getCarrierType());
    }

    @Override
    public String getProtocolPrefix() {
        BindMobileConfig config = getBindMobileConfig();

        String prefix = getString(R.string.account_x_protocol_prefix_text);

        // A non-empty configured prefix replaces the resource default, and the carrier-specific
        // protocol wording is then appended to whichever prefix won.
        if (config != null && !TextUtils.isEmpty(config.getPrefixText())) {
            prefix = config.getPrefixText();
        }

        prefix += getString(R.string.account_x_mobile_one_login_protocol_and_privacy_policy,
                ((OneClickBindContract.Presenter) presenter).getCarrierText());

        return prefix;
    }

    @Override
    protected String getCheckProtocolHint() {
        return getResources().getString(R.string.account_x_check_protocol_before_bind);
    }
}
