/*
 * Shared base for SMS-code screens. It finds the tip, error, resend and code-input views, tints
 * them from the theme, and keeps a resend countdown that sets the resend view's text, color and
 * enabled state on each tick. The timer is built once in onCreate and stopped in onDestroyView.
 * Starting it is left to subclasses, which must do so after onViewCreated has found resendView.
 * showToast shows messages in the inline error view instead of a toast.
 */
package com.bytedance.account.sdk.login.ui.smscode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.thirdparty.CountdownTimer;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessFragment;
import com.bytedance.account.sdk.login.ui.mvp.LoginContract;
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout;
import com.bytedance.heycan.R;

public abstract class BaseSmsCodeFragment<P extends LoginContract.ImagePresenter> extends BaseBusinessFragment<P> {
    protected CodeInputLayout codeInputLayout;
    protected TextView mainTipsView;
    protected TextView subTipsView;
    public TextView errorTipView;
    /**
     * Created in onCreate, so it outlives view recreation; onDestroyView stops it but keeps the
     * instance.
     */
    protected CountdownTimer countDownTimer;
    public TextView resendView;

    /**
     * Tick rule: a positive count, say 5, puts the countdown string formatted with 5 on
     * resendView, colors it with the theme's subTextColor or the tips color resource, and disables
     * it; a count of 0 or less restores the resend label and the primary color, and enables it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countDownTimer = new CountdownTimer(60, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long secondsUntilFinished) {
                // resendView is only assigned in onViewCreated, so a tick while it is unset is
                // skipped.
                if (null != resendView) {
                    ColorConfig colorConfig = getThemeStyle();
                    if (secondsUntilFinished > 0) {
                        if (colorConfig != null) {
                            resendView.setTextColor(colorConfig.subTextColor);
                        }else {
                            resendView.setTextColor(getResources().getColor(R.color.account_x_tips_text_color));
                        }
                        resendView.setText(getString(R.string.account_x_resend_count_down, secondsUntilFinished));
                        resendView.setEnabled(false);
                    } else {
                        resendView.setText(getString(R.string.account_x_resend_sms_code));
                        if (colorConfig != null) {
                            resendView.setTextColor(colorConfig.primaryColor);
                        }else {
                            resendView.setTextColor(getResources().getColor(R.color.account_x_primary_color));
                        }
                        resendView.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resendView = view.findViewById(R.id.tv_resend);
        errorTipView = view.findViewById(R.id.tv_error_tip);
        mainTipsView = view.findViewById(R.id.tv_main_tips);
        subTipsView = view.findViewById(R.id.tv_sub_tips);
        codeInputLayout = view.findViewById(R.id.sms_code_input_layout);
        updateThemeColors();
    }
    /**
     * Without a theme the layout's own colors stay. It runs after the lookups above, so each of
     * the five views must exist in the subclass layout.
     */
    private void updateThemeColors() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) {
            return;
        }
        mainTipsView.setTextColor(colorConfig.mainTextColor);
        subTipsView.setTextColor(colorConfig.subTextColor);
        errorTipView.setTextColor(colorConfig.errorTextColor);
        resendView.setTextColor(colorConfig.subTextColor);
        codeInputLayout.setTextColor(colorConfig.mainTextColor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.stop();
    }


    /**
     * A null or empty message hides errorTipView; any other text is shown in it.
     */
    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            errorTipView.setVisibility(View.VISIBLE);
            errorTipView.setText(msg);
        } else {
            errorTipView.setVisibility(View.GONE);
        }
    }
}
