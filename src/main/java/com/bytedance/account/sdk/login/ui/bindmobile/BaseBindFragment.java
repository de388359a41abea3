/*
 * Shared base for the bind-mobile pages. onCreate reads the bind-during-login flag from the
 * arguments. onViewCreated then uses that flag, together with the one-key builder, to pick a back
 * or close icon, and fills and colors the tips text. Page settings come from
 * uiConfig.bindMobilePageConfig, and getJsonConfig lets subclasses look up per-login-type JSON
 * overrides in it.
 */
package com.bytedance.account.sdk.login.ui.bindmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.page.config.BindMobileConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.ui.contract.BaseContractView;
import com.bytedance.account.sdk.login.ui.contract.ContractViewBase;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessFragment;
import com.bytedance.heycan.R;

import org.json.JSONObject;

abstract class BaseBindFragment<P extends BaseContractView> extends BaseBusinessFragment<P>
        implements ContractViewBase {

    protected TextView tipsView;

    /**
     * Read in onCreate, which runs before onViewCreated uses it to choose the icon.
     */
    protected boolean isBindLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment arguments to be present; a missing key gives false.
        isBindLogin = getArguments().getBoolean("is_bind_Login");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (backButton != null) {
            // A back arrow is used when a one-key builder exists or the bind happens during login;
            // otherwise a close icon is used.
            if (loginManager.oneKeyBuilder != null || isBindLogin) {
                backButton.setImageDrawable(
                        CommonUtils.getBackIcon(
                                getContext(), getPageContent()));
            } else {
                backButton.setImageDrawable(
                        CommonUtils.getCloseIcon(
                                getContext(), getPageContent()));
            }
        }
        tipsView = view.findViewById(R.id.tv_main_tips);
        // Default text only; OneClickBindFragment later replaces it with its configured title.
        tipsView.setText(getResources().getString(R.string.account_x_bind_mobile_tip));
        updateTipsColor();
    }

    private void updateTipsColor() {
        ColorConfig style = getThemeStyle();
        // Without a theme, the layout's own text color stays.
        if (style == null) {
            return;
        }
        if (tipsView != null) {
            tipsView.setTextColor(style.mainTextColor);
        }
    }

    @Override
    protected BasePageConfig getPageContent() {
        if (uiConfig == null) {
            return null;
        }
        return uiConfig.bindMobilePageConfig;
    }

    protected BindMobileConfig getBindMobileConfig() {
        return (BindMobileConfig) getPageContent();
    }

    /**
     * Returns null when there is no page config, no oneKeyConfigs map, or no entry for loginType;
     * OneClickBindFragment asks for type 50.
     */
    protected JSONObject getJsonConfig(int loginType) {
        JSONObject config = null;
        BindMobileConfig modelConfig = getBindMobileConfig();
        if (modelConfig != null) {
            if (modelConfig.oneKeyConfigs != null) {
                config = modelConfig.oneKeyConfigs.get(loginType);
            }
        }
        return config;
    }

}
