/*
 * Collects a phone number for a mobile-change flow in one of two states held in mobileState. In
 * state 1 the user enters the currently bound number, which is submitted to the presenter. In
 * state 2 the user enters the new number, and the presenter is asked to send a code to it.
 * onCreate reads the starting state from the arguments, onViewCreated wires the views, and
 * showVerifyView switches the texts for the current state, first moving to state 2 whenever the
 * presenter reports that verification is needed. The area code is shared by the picker result, a
 * stored cache and validation, and updateSubmitButton enables the button only while the area code
 * plus the typed digits form a valid number.
 */
package com.bytedance.account.sdk.login.ui.change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.page.config.ChangeMobileConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.LoginSpStore;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity;
import com.bytedance.account.sdk.login.ui.contract2.ChangeMobileContract;
import com.bytedance.account.sdk.login.ui.mobile.presenter.ChangeMobilePresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessFragment;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.heycan.R;

public class ChangeMobileFragment extends BaseBusinessFragment implements View.OnClickListener, ChangeMobileContract.View2 {
    private TextView mainTips;
    public EditText mobileInput;
    private TextView areaCodeText;
    public TextView errorTip;
    public Button getSmsButton;
    public String areaCode;
    /**
     * 1 means the original number is entered, 2 the new one. With no arguments it stays 0, which
     * onViewCreated handles by calling showVerifyView, as it does for state 2.
     */
    public int mobileState;
    private View contentRoot;
    private View divider;

    private View forgetLayout;
    private TextView forgetTip;
    private TextView forgetAction;
    /**
     * Set only in state 1, from the page config. first is the link text shown and second is passed
     * to openWebPage.
     */
    public Pair<String, String> originalMobile;


    /**
     * All clicks arrive here by way of onClick and are told apart by view id.
     */
    private final DebouncedClickListener clickHandler = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            if (id == R.id.area_code_container) {
                openAreaCodeList();
            } else if (id == R.id.btn_get_sms) {
                // The button's enabled state is the validity result from updateSubmitButton, so an
                // invalid number sends nothing.
                if (getSmsButton.isEnabled()) {
                    // Clears any earlier error before a new request. showToast shows it again if a
                    // message comes back.
                    errorTip.setVisibility(View.INVISIBLE);
                    // Both calls receive the digits without spaces from getMobileInput, together
                    // with the current area code.
                    if (mobileState == 1) {
                        ((ChangeMobileContract.Presenter) presenter).submitMobile(areaCode, getMobileInput());
                    } else if (mobileState == 2) {
                        ((ChangeMobileContract.Presenter) presenter).sendCodeToNewMobile(areaCode, getMobileInput());
                    }
                }
            } else if (id == R.id.iv_clear_input) {
                mobileInput.setText("");
            } else if (id == R.id.tv_forget_action) {
                // Null outside state 1, or when the page config is not a ChangeMobileConfig.
                if (originalMobile != null) {
                    ((ChangeMobileContract.Presenter) presenter).openWebPage(originalMobile.second, null);
                }
            }
        }
    };

    @Override
    protected ChangeMobileContract.Presenter createPresenter() {
        return createChangeMobilePresenter();
    }

    /**
     * A separate hook, so a subclass can supply another presenter without overriding
     * createPresenter.
     */
    protected ChangeMobileContract.Presenter createChangeMobilePresenter() {
        return new ChangeMobilePresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the key is missing from the arguments, the state defaults to 1.
            mobileState =
                    arguments.getInt("change_mobile_state", 1);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentRoot = view.findViewById(R.id.content_root);
        // The last chosen area code is cached under this key, which onActivityResult writes. Until
        // something is cached, getCountryCode is used.
        areaCode = LoginSpStore.getInstance().getString("cache_key_mobile_area_code", getCountryCode());
        mobileInput = view.findViewById(R.id.et_mobile);
        divider = view.findViewById(R.id.divider);
        areaCodeText = view.findViewById(R.id.area_code_tv);
        areaCodeText.setText(areaCode);
        mainTips = view.findViewById(R.id.tv_main_tips);
        errorTip = view.findViewById(R.id.tv_error_tip);
        getSmsButton = view.findViewById(R.id.btn_get_sms);
        forgetLayout = view.findViewById(R.id.forget_original_mobile_action_layout);
        forgetTip = view.findViewById(R.id.tv_forget_tip);
        forgetAction = view.findViewById(R.id.tv_forget_action);
        forgetAction.setOnClickListener(this);
        final View clearButton = view.findViewById(R.id.iv_clear_input);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
                clearButton.setVisibility(editable.length() < 1 ? View.INVISIBLE : View.VISIBLE);
                // Spaces inserted while formatting do not affect validation or requests, because
                // getMobileInput strips them again.
                CommonUtils.formatWithSpaces(editable, mobileInput, this);
            }
        });
        clearButton.setOnClickListener(this);
        getSmsButton.setOnClickListener(this);
        view.findViewById(R.id.area_code_container).setOnClickListener(this);
        applyThemeColors();
        applyButtonStyle();
        // In state 1 a verify ticket is requested and the forget link may be offered. It is shown
        // only when both the text and the target in the pair are non-empty.
        if (mobileState == 1) {
            ((ChangeMobileContract.Presenter)presenter).requestVerifyTicket();
            BasePageConfig pageConfig = getPageContent();
            if (pageConfig instanceof ChangeMobileConfig) {
                ChangeMobileConfig changeMobileConfig = (ChangeMobileConfig) pageConfig;
                originalMobile = changeMobileConfig.forgetMobile;
                if (originalMobile != null &&
                        !TextUtils.isEmpty(originalMobile.first) &&
                        !TextUtils.isEmpty(originalMobile.second)) {
                    forgetAction.setText(originalMobile.first);
                    forgetLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Any other state goes straight to the verify view, which may still settle on state 1
            // or 2.
            showVerifyView();
        }
    }

    /**
     * With no theme configured, the colors from the layout stay as they are.
     */
    private void applyThemeColors() {
        ColorConfig theme = getThemeStyle();
        if (theme == null) {
            return;
        }
        mainTips.setTextColor(theme.mainTextColor);
        errorTip.setTextColor(theme.errorTextColor);
        areaCodeText.setTextColor(theme.mainTextColor);
        mobileInput.setHintTextColor(theme.hintTextColor);
        mobileInput.setTextColor(theme.mainTextColor);
        divider.setBackgroundColor(theme.borderColor);
        forgetTip.setTextColor(theme.subTextColor);
        forgetAction.setTextColor(theme.primaryColor);
        tintDrawable(getSmsButton.getBackground(), theme.primaryColor);
    }


    private void applyButtonStyle() {
        CommonUtils.setButtonCornerRadius(getSmsButton, getSmsButton.getBackground(), getCornerRadius());
    }

    @Override
    public void clearInput() {
        mobileInput.setText("");
    }

    @Override
    public void showVerifyView() {
        // The presenter can move state 1 on to state 2 here. The state is never moved back.
        if (((ChangeMobileContract.Presenter) presenter).isNeedVerify()) {
            mobileState = 2;
        }
        mobileInput.requestFocus();
        if (mobileState == 1) {
            mobileInput.setHint(getString(R.string.account_x_please_input_mobile_num));
            mainTips.setText(getString(R.string.account_x_input_original_mobile));
            MonitorUtils.changeMobileNotify(false, "change_origin_bind");
        } else if (mobileState == 2) {
            // The forget link concerns only the original number, so it is hidden for the new one.
            forgetLayout.setVisibility(View.GONE);
            mobileInput.setHint(getString(R.string.account_x_please_input_new_mobile));
            mainTips.setText(getString(R.string.account_x_input_new_mobile));
            // Clearing the original number fires the text watcher, which disables the button until
            // a new valid number is typed.
            mobileInput.setText("");
            MonitorUtils.changeMobileNotify(((ChangeMobileContract.Presenter) presenter).isNeedVerify(), "change_new_bind");
        }
        // The content root becomes visible only here, so all states except a direct state-1 start
        // reveal it by calling this method.
        contentRoot.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(getContext());
    }

    @Override
    public void onClick(View v) {
        clickHandler.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one used in openAreaCodeList. Other results are passed only
        // to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (data != null) {
                String code = data.getStringExtra("area_code");
                // A missing or empty code keeps the current one and leaves the cache unchanged.
                if (!TextUtils.isEmpty(code)) {
                    areaCode = code;
                    LoginSpStore.getInstance().putString("cache_key_mobile_area_code", areaCode);
                    areaCodeText.setText(areaCode);
                    // Validity depends on the area code prefix, so changing it can enable or
                    // disable the button.
                    updateSubmitButton();
                }
            }
        }
    }

    /**
     * Strips every space, so "138 0013 8000" becomes "13800138000". Before the views exist it
     * returns "".
     */
    public String getMobileInput() {
        if (mobileInput != null) {
            return mobileInput.getText().toString().replace(" ", "");
        }
        return "";
    }

    public void updateSubmitButton() {
        String mobileNumberInput = getMobileInput();
        // The number is checked as areaCode directly followed by the digits, with no separator
        // between them.
        getSmsButton.setEnabled(!mobileNumberInput.isEmpty() && CommonUtils.isValidPhoneNumber(areaCode + mobileNumberInput));
    }


    public void openAreaCodeList() {
        if (getContext() == null) return;
        KeyboardUtils.hideKeyboard(getContext());
        Intent intent = new Intent(getContext(), SelectAreaCodeActivity.class);
        // Tells the picker which flow started it. The result comes back to onActivityResult.
        intent.putExtra("start_area_code_from", "change_mobile");
        startActivityForResult(intent, 100);
    }

    @Override
    public void showToast(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            errorTip.setVisibility(View.VISIBLE);
            errorTip.setText(toast);
        } else {
            errorTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideErrorTip() {
        errorTip.setVisibility(View.INVISIBLE);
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
        return R.layout.account_x_fragment_change_mobile;
    }


}
