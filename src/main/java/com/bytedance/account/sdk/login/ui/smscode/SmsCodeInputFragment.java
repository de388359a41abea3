/*
 * SMS-code input screen that reads the number, area code and a page value from its arguments. When
 * the code is complete it either logs in (page 4) or binds the mobile (page 51) through its
 * presenter. onViewCreated sizes the code input from config, opens the keyboard, wires the
 * debounced resend button and starts the countdown that the base class owns. The presenter sends
 * send results back through onCodeResult and clears the input after failures through clearInput.
 */
package com.bytedance.account.sdk.login.ui.smscode;

import android.os.Bundle;
import android.view.View;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.VerifyCodeConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout;
import com.bytedance.heycan.R;

/**
 * sms code input page, used for sms login and mobile binding
 */
public class SmsCodeInputFragment extends BaseSmsCodeFragment<SmsCodeContract.Presenter> implements SmsCodeContract.View {

    public String mobileNum;

    public String areaCode;

    /**
     * Only 4 and 51 act here: 4 routes to login and the login page config, and 51 to binding and
     * the bind page config. Any other value, including the default 0 when there are no arguments,
     * makes a completed code do nothing and makes getPageContent return null.
     */
    public int fromAccountPage;
    @Override
    protected SmsCodeContract.Presenter createPresenter() {
        return createSmsCodePresenter();
    }

    /**
     * Hook so a subclass can supply another presenter for this view.
     */
    protected SmsCodeContract.Presenter createSmsCodePresenter(){
        return new SmsCodePresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            mobileNum = getArguments().getString("mobile_num");
            areaCode = getArguments().getString("area_code");
            fromAccountPage = getArguments().getInt("from_account_page");
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeInputLayout.setOnCodeCompleteListener(new CodeInputLayout.CodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                errorTipView.setVisibility(View.GONE);
                if(!isShowingLoading()){
                    if(fromAccountPage == 4){
                        presenter.loginWithSmsCode(areaCode + mobileNum, code);
                    }else if(fromAccountPage == 51){
                        presenter.bindMobile(areaCode, mobileNum, code);
                    }
                }
            }
        });
        // Without the full config chain the layout keeps its own code length.
        if(uiConfig!=null && uiConfig.pageConfig!=null && uiConfig.pageConfig.verifyCodeConfig!=null){
            VerifyCodeConfig verifyCodeConfig = uiConfig.pageConfig.verifyCodeConfig;
            codeInputLayout.setCodeNumber(verifyCodeConfig.smsLength);
        }
        codeInputLayout.moveFocusToNext();

        KeyboardUtils.showKeyboard(getContext());

        resendView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The button disables itself before sending so repeat clicks wait for the result.
                // onCodeResult enables it again on failure, and the restarted countdown does so on
                // success.
                if(!resendView.isEnabled()){
                    return ;
                }
                resendView.setEnabled(false);
                presenter.sendSmsCode(areaCode, mobileNum);
            }
        });

        mainTipsView.setText(getString(R.string.account_x_input_sms_code));
        subTipsView.setVisibility(View.VISIBLE);
        subTipsView.setText(getString(R.string.account_x_send_sms_code_to) + areaCode + " " + mobileNum);
        // Started here, after resendView has been found, so each tick can update the button.
        countDownTimer.start();
        applyInputTextColor();
    }
    private void applyInputTextColor() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) {
            return;
        }
        codeInputLayout.setTextColor(colorConfig.mainTextColor);
    }

    @Override
    protected BasePageConfig getPageContent() {
        if (uiConfig != null) {
            if (fromAccountPage == 4) {
                return uiConfig.loginConfig;
            } else if (fromAccountPage == 51) {
                return uiConfig.bindMobilePageConfig;
            }
        }
        return null;
    }

    /**
     * On success the old input and error are cleared and the countdown restarts, which keeps
     * resend disabled until it runs out. On failure resend is enabled at once so the user can
     * retry.
     */
    @Override
    public void onCodeResult(boolean success) {
        if(success){
            errorTipView.setVisibility(View.GONE);
            codeInputLayout.clear();
            KeyboardUtils.showKeyboard(getContext());
            countDownTimer.restart();
        }else{
            resendView.setEnabled(true);
        }
    }

    @Override
    public void clearInput() {
        codeInputLayout.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_sms_code_input;
    }
}
