/*
 * Runs a password login page whose account field takes a phone number, an email, or either, as
 * loginMode decides. onCreate reads loginMode and mobileLoginApi from page config 5, or falls back
 * to uiConfig. onViewCreated shapes the area-code picker, hints and input types for that mode, and
 * attaches text watchers that re-check the login button on every edit. All clicks go through one
 * debounced listener: it opens the picker, clears fields, toggles password visibility, or starts a
 * password reset. After the agreement check, the same listener sends the space-stripped account
 * and password to loginWithPassword. A picked area code comes back through onActivityResult and is
 * cached in LoginSpStore, and presenter errors are shown inline by showToast.
 */
package com.bytedance.account.sdk.login.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.LoginSpStore;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity;
import com.bytedance.account.sdk.login.ui.contract3.MobileLoginContract;
import com.bytedance.account.sdk.login.ui.presenter2.PasswordLoginPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.heycan.R;

import org.json.JSONObject;

public class PasswordLoginFragment extends BaseLoginFragment implements View.OnClickListener, MobileLoginContract.View2 {

    public View clearAccountView;
    public View clearPasswordView;
    public View passwordGlanceView;

    private TextView forgetPasswordView;
    private Button loginButton;
    public TextView errorTipView;

    public EditText accountInput;
    public EditText passwordInput;
    private View divider;
    private View divider2;
    private TextView areaCodeView;
    /**
     * Dialling prefix from the cache or the picker. It is loaded only in mode 0, or when the
     * picker returns, and getAccount prepends it only in mode 0.
     */
    private String areaCode;
    /**
     * Page config 5 as read in onCreate; it is null when no such config exists. updateTitle reuses
     * it.
     */
    private JSONObject loginParams;

    public int loginMode = 2;//登录方式，0-手机号，1-邮箱，2-全部
    public int mobileLoginApi = 0; //初始化mobile_login_api

    @Override
    public boolean isAgreementChecked() {
        return super.isAgreementChecked();
    }

    @Override
    protected MobileLoginContract.Presenter createPresenter() {
        return createLoginPresenter();
    }

    /**
     * Factory called by createPresenter. An override must return a MobileLoginContract.Presenter,
     * since every call here casts to that type.
     */
    protected MobileLoginContract.Presenter createLoginPresenter() {
        return new PasswordLoginPresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "loginMode" value in page config 5 takes priority over uiConfig. If neither has one,
        // the field default of 2 is kept.
        loginParams = getPageConfig(5);
        if (loginParams != null && loginParams.has("loginMode")) {
            // optInt falls back to 2 for a value that is not a number. For example,
            // {"loginMode":1} gives 1, while a non-numeric string gives 2.
            loginMode = loginParams.optInt("loginMode", 2);
        } else if (uiConfig != null && uiConfig.pageConfig != null) {
            // Used only when page config 5 lacks "loginMode".
            loginMode = uiConfig.pageConfig.loginMode;
        }
        // Defaults to 0 when the key is missing. The value is passed unchanged to
        // loginWithPassword.
        if (loginParams != null && loginParams.has("mobileLoginApi")) {
            mobileLoginApi = loginParams.optInt("mobileLoginApi", 0);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This text is replaced by updateTitle below whenever a login config exists.
        mainTips.setText(getString(R.string.account_x_password_login));

        View areaCodeContainer = view.findViewById(R.id.area_code_container);
        areaCodeView = view.findViewById(R.id.area_code_tv);
        // The listener is attached for every mode, but the container is visible only in mode 0.
        areaCodeContainer.setOnClickListener(this);

        accountInput = view.findViewById(R.id.et_account);
        passwordInput = view.findViewById(R.id.et_password);
        divider = view.findViewById(R.id.divider);
        divider2 = view.findViewById(R.id.divider2);

        // Values other than 0, 1 and 2 keep the layout defaults. isAccountValid returns false for
        // them, so the login button stays disabled.
        if (loginMode == 0) {
            areaCodeContainer.setVisibility(View.VISIBLE);
            areaCodeContainer.setOnClickListener(this);
            accountInput.setHint(getString(R.string.account_x_mobile_num));

            // Restores the last picked area code, or getCountryCode() on the first visit. The
            // length filter caps the typed number at 11 characters.
            areaCode = LoginSpStore.getInstance().getString("cache_key_mobile_area_code", getCountryCode());
            areaCodeView.setText(areaCode);
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else if (loginMode == 1) {
            areaCodeContainer.setVisibility(View.GONE);
            accountInput.setHint(getString(R.string.account_x_email_box));
            // Modes 1 and 2 hide the area-code container and zero the account field's padding.
            accountInput.setPadding(0, 0, 0, 0);

            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (loginMode == 2) {
            areaCodeContainer.setVisibility(View.GONE);
            accountInput.setHint(getString(R.string.account_x_mobile_or_email));
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            accountInput.setPadding(0, 0, 0, 0);
        }

        clearAccountView = view.findViewById(R.id.iv_clear_account);
        clearPasswordView = view.findViewById(R.id.iv_clear_password);

        clearAccountView.setOnClickListener(this);
        clearPasswordView.setOnClickListener(this);

        passwordGlanceView = view.findViewById(R.id.iv_password_glance);
        passwordGlanceView.setOnClickListener(this);
        forgetPasswordView = view.findViewById(R.id.tv_forget_password);
        forgetPasswordView.setOnClickListener(this);

        loginButton = view.findViewById(R.id.btn_password_login);
        loginButton.setOnClickListener(this);

        errorTipView = view.findViewById(R.id.tv_error_tip);

        TextWatcher accountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In mixed mode, limit the length of numbers typed with a country prefix
                if (loginMode == 2) {
                    // In mixed mode, "+86" input is cut at 14 characters, which is the prefix plus
                    // 11 digits; any other "+" prefix is cut at 16. setText fires this watcher
                    // again, but the trimmed text is within the limit, so the second pass stops
                    // there. The cursor is then moved to the end.
                    if (s.toString().startsWith("+86")) {
                        if (s.length() > 14) {
                            accountInput.setText(s.subSequence(0, 14));
                            accountInput.setSelection(14);
                        }
                    } else if (s.toString().startsWith("+")) {
                        if (s.length() > 16) {
                            accountInput.setText(s.subSequence(0, 16));
                            accountInput.setSelection(16);
                        }
                    }
                }
                // Runs after any trim, so the button state reflects the final text; the clear icon
                // is shown only when there is text.
                updateLoginButton();
                clearAccountView.setVisibility(s.length() < 1 ? View.INVISIBLE : View.VISIBLE);
            }
        };

        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each password edit re-checks the login button and shows the clear icon only when
                // the field is not empty.
                updateLoginButton();
                clearPasswordView.setVisibility(s.length() < 1 ? View.INVISIBLE : View.VISIBLE);
            }
        };

        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        // The account field takes focus and the keyboard opens as soon as the page appears.
        accountInput.requestFocus();

        applyThemeColors();
        setLoginButtonStyle();
        updateTitle();

        KeyboardUtils.showKeyboard(getContext());

        // Reports the page as shown under the "password" tag, the same tag handleBackPress uses.
        MonitorUtils.loginNotify("password", null);
    }


    private void applyThemeColors() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) return;

        areaCodeView.setTextColor(colorConfig.mainTextColor);
        accountInput.setTextColor(colorConfig.mainTextColor);
        passwordInput.setTextColor(colorConfig.mainTextColor);

        accountInput.setHintTextColor(colorConfig.hintTextColor);
        passwordInput.setHintTextColor(colorConfig.hintTextColor);

        divider.setBackgroundColor(colorConfig.borderColor);
        divider2.setBackgroundColor(colorConfig.borderColor);
        errorTipView.setTextColor(colorConfig.errorTextColor);

        forgetPasswordView.setTextColor(colorConfig.clickableTextColor);

        tintDrawable(loginButton.getBackground(), colorConfig.primaryColor);
    }

    private void setLoginButtonStyle() {
        CommonUtils.setButtonCornerRadius(loginButton, loginButton.getBackground(), getCornerRadius());
    }

    private void updateTitle() {
        LoginConfig loginConfig = getLoginConfig();
        if (loginConfig != null) {
            String title = loginConfig.pageTitle;
            JSONObject pageConfigJson = getPageConfig(5);
            // Page config 5 may override "pageTitle" and "loginButtonText". With no page config,
            // the button keeps its layout text, and the title comes from loginConfig.pageTitle or
            // falls back to account_x_login_tip.
            if (loginParams != null) {
                String pageConfigTitle = pageConfigJson.optString("pageTitle");
                if (!TextUtils.isEmpty(pageConfigTitle)) {
                    title = pageConfigTitle;
                }
                String buttonTitle = loginParams.optString("loginButtonText");
                String defaultTitle = loginConfig.shouldDisplayCheckBox() ? getString(R.string.account_x_login) :
                        getString(R.string.account_x_login_with_protocol);
                loginButton.setText(TextUtils.isEmpty(buttonTitle) ? defaultTitle : buttonTitle);
            }
            mainTips.setText(TextUtils.isEmpty(title) ? getString(R.string.account_x_login_tip) : title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK answers are handled. Request code 100 is the one openAreaCodePicker uses.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // result of the area code picker
                case 100:
                    if (data != null) {
                        String areaCode = data.getStringExtra("area_code");
                        // An empty code is ignored. A valid one is cached for later visits in mode
                        // 0, and the button is re-checked because in mode 0 the account value
                        // includes the prefix.
                        if (!TextUtils.isEmpty(areaCode)) {
                            this.areaCode = areaCode;
                            LoginSpStore.getInstance().putString("cache_key_mobile_area_code", this.areaCode);
                            areaCodeView.setText(this.areaCode);
                            updateLoginButton();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A single debounced listener serves every clickable view, so they all share one debounce. The
     * fragment's onClick only forwards to it.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            if (id == R.id.area_code_container) {
                openAreaCodePicker();
            } else if (id == R.id.iv_clear_account) {
                accountInput.setText("");
            } else if (id == R.id.iv_clear_password) {
                passwordInput.setText("");
            } else if (id == R.id.tv_forget_password) {
                ((MobileLoginContract.Presenter) presenter).startPasswordReset(getAccount());
            } else if (id == R.id.btn_password_login) {
                // The keyboard and any old error are hidden before the attempt, even when the
                // agreement check then blocks the call.
                KeyboardUtils.hideKeyboard(getContext());
                errorTipView.setVisibility(View.INVISIBLE);
                if (isAgreementChecked()) {
                    ((MobileLoginContract.Presenter) presenter).loginWithPassword(getAccount(), getPassword(), mobileLoginApi);
                }
            } else if (id == R.id.iv_password_glance) {
                // The selected state means the password is visible. A tap flips between a password
                // input type and plain text, and the cursor is placed back at the end.
                boolean isGlance = passwordGlanceView.isSelected();
                int position = passwordInput.getText().length();
                if (isGlance) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                passwordInput.setSelection(position);
                passwordGlanceView.setSelected(!isGlance);
            }

        }
    };

    @Override
    public void onClick(View v) {
        clickListener.onClick(v);
    }


    public void openAreaCodePicker() {
        // Returns without doing anything when the fragment has no context. The result comes back
        // through onActivityResult with request code 100.
        if (getContext() == null) return;
        KeyboardUtils.hideKeyboard(getContext());
        Intent intent = new Intent(getContext(), SelectAreaCodeActivity.class);
        intent.putExtra("start_area_code_from", "from_login");
        startActivityForResult(intent, 100);
    }

    public void updateLoginButton() {
        // The button is enabled only when the account passes the mode's format check and the
        // password is not empty.
        loginButton.setEnabled(isAccountValid() && isPasswordValid());
    }

    private boolean isAccountValid() {
        String account = getAccount();
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        // In mode 0 the checked value includes the area code. For example, with area code "+86"
        // and input "138 0000 0000", the value is "+8613800000000".
        if (loginMode == 0) {
            return CommonUtils.isValidPhoneNumber(account);
        } else if (loginMode == 1) {
            return CommonUtils.isValidEmail(account);
        } else if (loginMode == 2) {
            return CommonUtils.isValidPhoneNumber(account) || CommonUtils.isValidEmail(account);
        }

        return false;
    }

    private boolean isPasswordValid() {
        return !TextUtils.isEmpty(getPassword());
    }

    public String getAccount() {
        if (accountInput == null) return "";

        // Spaces are removed before any check or call, and empty input returns "".
        String account = accountInput.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(account)) {
            return "";
        }

        // mobile-only mode prefixes the selected area code
        return loginMode == 0 ? areaCode + account : account;
    }

    public String getPassword() {
        // Spaces are removed from the password as well, so any spaces in it are never sent.
        return passwordInput != null ? passwordInput.getText().toString().replace(" ", "") : "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_password_login;
    }


    @Override
    public void showToast(String error) {
        if (!TextUtils.isEmpty(error)) {
            errorTipView.setVisibility(View.VISIBLE);
            errorTipView.setText(error);
        } else {
            errorTipView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleBackPress() {
        // Only logs the exit under the "password" tag; the base back handling is not called here.
        MonitorUtils.loginExit("password");
    }

}
