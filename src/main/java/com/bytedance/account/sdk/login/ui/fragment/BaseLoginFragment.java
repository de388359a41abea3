/*
 * Base for the login screens. When the view is created, it shows the configured logo, binds the
 * two tip text views and colours them from the theme. Back clicks reach handleBackPress only when
 * the presenter's checkConfigType returns false. Subclasses read per-page JSON overrides through
 * getPageConfig, keyed by a page type number.
 */
package com.bytedance.account.sdk.login.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.ui.HostCallback;
import com.bytedance.account.sdk.login.ui.contract3.LoginContract;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessFragment;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessPresenter;
import com.bytedance.heycan.R;

import org.json.JSONObject;

abstract class BaseLoginFragment<P extends LoginContract.Presenter> extends BaseBusinessFragment<P> implements HostCallback.BackPressHandler, LoginContract.View2 {

    protected TextView mainTips;
    protected TextView subTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivLogo = view.findViewById(R.id.iv_logo);
        int resId = loginManager.logoResId;
        // The logo is revealed only when the layout has the view and the resource id is positive;
        // otherwise its visibility is left as the layout set it.
        if (ivLogo != null && resId > 0) {
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(resId);
        }
        mainTips = view.findViewById(R.id.tv_main_tips);
        subTips = view.findViewById(R.id.tv_sub_tips);
        // This must run after both tip views are bound, because updateThemeColors skips any view
        // that is still null.
        updateThemeColors();
    }

    @Override
    protected void onBackClick() {
        // A true result from checkConfigType swallows the back click, so handleBackPress and its
        // subclass overrides do not run.
        if (!((BaseBusinessPresenter) presenter).checkConfigType()) {
            handleBackPress();
        }
    }

    @Override
    public void handleBackPress() {

    }

    @Override
    public boolean isAgreementChecked() {
        return super.isAgreementChecked();
    }

    @Override
    protected BasePageConfig getPageContent() {
        return uiConfig.loginConfig;
    }

    protected LoginConfig getLoginConfig() {
        return (LoginConfig) getPageContent();
    }

    /**
     * Returns null when the config or its oneKeyConfigs is null, and otherwise whatever the lookup
     * yields for type; subclasses pass 3 and 4.
     */
    protected JSONObject getPageConfig(int type) {
        LoginConfig loginConfig = getLoginConfig();
        if (loginConfig != null && loginConfig.oneKeyConfigs != null) {

            return loginConfig.oneKeyConfigs.get(type);
        }
        return null;
    }

    private void updateThemeColors() {
        ColorConfig colorConfig = getThemeStyle();
        // With no theme, the layout colours stay as they are; each tip view is null-checked
        // because findViewById returns null when the layout lacks it.
        if (colorConfig == null) {
            return;
        }
        if (mainTips != null) {
            mainTips.setTextColor(colorConfig.mainTextColor);
        }
        if (subTips != null) {
            subTips.setTextColor(colorConfig.subTextColor);
        }
    }

}
