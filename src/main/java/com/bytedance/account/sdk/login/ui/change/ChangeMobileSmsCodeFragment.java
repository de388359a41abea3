/*
 * Takes the SMS code for one step of the mobile flow. changeState, read from the arguments, picks
 * where a completed code goes (1 verify the number, 2 change to it, 3 bind it) and which send call
 * a resend uses. The code input's completion listener is the only submit path: it stores the code,
 * enables Next and sends it unless loading is shown, and Next replays the stored code through that
 * same listener. A countdown starts when the view is created and restarts after a successful
 * resend, while a failed send re-enables resend. Only state 1 offers the link for an unusable
 * mobile, and only when the page config supplies it.
 */
package com.bytedance.account.sdk.login.ui.change;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.page.config.ChangeMobileConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.ui.contract2.SendCodeContract;
import com.bytedance.account.sdk.login.ui.mobile.presenter.MobileActionPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.account.sdk.login.ui.smscode.BaseSmsCodeFragment;
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout;
import com.bytedance.heycan.R;

public class ChangeMobileSmsCodeFragment extends BaseSmsCodeFragment implements SendCodeContract.View2 {
    public Button nextButton;
    private TextView unusualMobileText;
    public String mobileNum;
    public String areaCode;
    /**
     * 1, 2 or 3. Any other value, including 0 when the key is missing, makes both completion and
     * resend send nothing.
     */
    public int changeState;
    /**
     * first is the link text and second is passed to checkMobileUsable along with the number.
     */
    public Pair<String, String> unusualMobile;
    // The last completed code, which next submits again.
    private String smsCode;

    @Override
    protected SendCodeContract.Presenter createPresenter() {
        return createSendCodePresenter();
    }

    protected SendCodeContract.Presenter createSendCodePresenter() {
        return new MobileActionPresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mobileNum = arguments.getString("mobile_num");
            areaCode = arguments.getString("area_code");
            changeState = arguments.getInt("change_mobile_state");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final CodeInputLayout.CodeCompleteListener codeCompleteListener = new CodeInputLayout.CodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                smsCode = code;
                errorTipView.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                // While loading is shown the code is only stored. Next sends it once the user taps
                // it.
                if (!isShowingLoading()) {
                    // Every request joins areaCode and mobileNum with no separator.
                    if (changeState == 1) {
                        ((SendCodeContract.Presenter) presenter).verifyMobileCode(
                                areaCode + mobileNum, code);
                    } else if (changeState == 2) {
                        ((SendCodeContract.Presenter) presenter).changeMobile(
                                areaCode + mobileNum, code);
                    } else if (changeState == 3) {
                        ((SendCodeContract.Presenter) presenter).bindMobile(
                                areaCode + mobileNum, code);
                    }
                }
            }
        };
        codeInputLayout.setOnCodeCompleteListener(codeCompleteListener);

        //设置SMS验证码长度
        if (uiConfig != null && uiConfig.pageConfig != null && uiConfig.pageConfig.verifyCodeConfig != null) {
            codeInputLayout.setCodeNumber(uiConfig.pageConfig.verifyCodeConfig.smsLength);
        }

        // Puts focus in the code input right away, so the keyboard shown next types into it.
        codeInputLayout.moveFocusToNext();
        KeyboardUtils.showKeyboard(getContext());
        resendView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Resend stays disabled from the tap until onSendCodeResult reports a failure,
                // which blocks repeated sends while one is pending.
                if (!resendView.isEnabled()) {
                    return;
                }
                resendView.setEnabled(false);
                // State 2 sends with a ticket, while states 1 and 3 send a plain or bind code.
                if (changeState == 1) {
                    ((SendCodeContract.Presenter) presenter).sendCodeToMobile(
                            areaCode + mobileNum);
                } else if (changeState == 2) {
                    ((SendCodeContract.Presenter) presenter).sendCodeWithTicket(
                            areaCode + mobileNum);
                } else if (changeState == 3) {
                    ((SendCodeContract.Presenter) presenter).sendBindCode(
                            areaCode + mobileNum);
                }

            }
        });
        // The completion listener refers to this field but only runs once a code is complete,
        // after this assignment.
        nextButton = view.findViewById(R.id.btn_next);
        // Next, enabled while a completed code stands, submits that code as completing it does,
        // so a code completed while loading was shown still goes out.
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Next is enabled only after a completion has set smsCode, so a non-null code is
                // replayed.
                codeCompleteListener.onCodeComplete(smsCode);
            }
        });
        unusualMobileText = view.findViewById(R.id.tv_unusual_mobile_num);
        // State 1 labels the button "next" and may show the unusable-mobile link. States 2 and 3
        // label it "done" and hide the link.
        if (changeState == 1) {
            nextButton.setText(R.string.account_x_next);
            BasePageConfig pageConfig = getPageContent();
            if (pageConfig instanceof ChangeMobileConfig) {
                ChangeMobileConfig changeMobileConfig = (ChangeMobileConfig) pageConfig;
                unusualMobile = changeMobileConfig.mobileUnavailable;
                if (unusualMobile != null &&
                        !TextUtils.isEmpty(unusualMobile.first) &&
                        !TextUtils.isEmpty(unusualMobile.second)) {
                    unusualMobileText.setVisibility(View.VISIBLE);
                    unusualMobileText.setText(unusualMobile.first);
                }
            }
        } else if (changeState == 2 || changeState == 3) {
            nextButton.setText(R.string.account_x_done);
            unusualMobileText.setVisibility(View.GONE);
        }
        unusualMobileText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (unusualMobile != null) {
                    ((SendCodeContract.Presenter) presenter).checkMobileUsable(areaCode + mobileNum, unusualMobile.second);
                }
            }
        });

        mainTipsView.setText(getString(R.string.account_x_input_sms_code));
        subTipsView.setVisibility(View.VISIBLE);
        // The display separates the area code and number with a space, while requests join them
        // without one.
        subTipsView.setText(getString(R.string.account_x_send_sms_code_to) + areaCode + " " + mobileNum);
        countDownTimer.start();
        updateThemeColors();
        applyButtonStyle();
    }

    /**
     * Whenever the page is shown again, the code cells are cleared and Next is disabled, so the
     * stored code cannot be replayed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && codeInputLayout != null) {
            codeInputLayout.clear();
            nextButton.setEnabled(false);
        }
    }

    private void updateThemeColors() {
        ColorConfig theme = getThemeStyle();
        if (theme == null) {
            return;
        }
        codeInputLayout.setTextColor(theme.mainTextColor);
        unusualMobileText.setTextColor(theme.primaryColor);
        tintDrawable(nextButton.getBackground(), theme.primaryColor);
    }


    private void applyButtonStyle() {
        CommonUtils.setButtonCornerRadius(nextButton, nextButton.getBackground(), getCornerRadius());
    }

    @Override
    public void onSendCodeResult(boolean success) {
        if (success) {
            errorTipView.setVisibility(View.GONE);
            codeInputLayout.clear();
            KeyboardUtils.showKeyboard(getContext());
            countDownTimer.restart();
        } else {
            resendView.setEnabled(true);
        }
    }

    @Override
    public void clearInput() {
        nextButton.setEnabled(false);
    }

    @Override
    public void showCountdown() {
        codeInputLayout.clear();
        nextButton.setEnabled(false);
    }

    @Override
    protected BasePageConfig getPageContent() {
        if (uiConfig != null) {
            return uiConfig.changeMobileConfig;
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_change_mobile_sms_code_input;
    }
}
