/*
 * Runs a two-step flow to change or reset the account password, and the step is chosen by the
 * passwordState argument. In the verify step the user enters a phone number, an email or either,
 * depending on loginMode, and the action button asks the presenter to send a reset code for
 * getAccount(). In the reset step the user enters a new password. It is checked against the page's
 * optional regex, then passed to changePassword when logged in or to resetPassword otherwise. The
 * text watchers and the area-code result both call refreshButtonState, so the button is enabled
 * only for input that passes the current step's check. All clicks go through one debounced
 * listener that dispatches by view id.
 */
package com.bytedance.account.sdk.login.ui.change;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.account.sdk.login.page.config.ChangePasswordConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.LoginSpStore;
import com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity;
import com.bytedance.account.sdk.login.ui.contract2.PasswordVerifyContract;
import com.bytedance.account.sdk.login.ui.mobile.presenter.ChangePasswordPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseBusinessFragment;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.impl.AccountApiProvider;

/**
 * Serves as the PasswordVerifyContract view: the presenter reports results back through showError
 * and clearInput, and subclasses can swap the presenter through buildPresenter.
 */
public class ChangePasswordFragment extends BaseBusinessFragment implements View.OnClickListener, PasswordVerifyContract.View2 {

    /**
     * Argument keys read in onCreate; when the state key is missing from a present bundle, the
     * step defaults to STATE_VERIFY_ACCOUNT.
     */
    public static final String KEY_CHANGE_PASSWORD_STATE = "change_password_state";
    public static final String KEY_CHANGE_PASSWORD_ACCOUNT = "account_text";
    /**
     * Sent to SelectAreaCodeActivity as the start_area_code_from extra in openAreaCodeList.
     */
    public static final String KEY_AREA_CODE_FROM_FOR_CHANGE_PASSWORD = "change_password";

    public static final int STATE_VERIFY_ACCOUNT = 1;
    public static final int STATE_RESET_PASSWORD = 2;
    /**
     * Preference key under which a picked area code is saved in onActivityResult and read back
     * when phone mode is set up.
     */
    private static final String CACHE_KEY_MOBILE_AREA_CODE = "cache_key_mobile_area_code";

    /**
     * Stays 0 when the fragment has no arguments bundle, in which case onViewCreated runs neither
     * step's setup and refreshButtonState leaves the button as it is.
     */
    public int passwordState;

    /**
     * first is the link label and second is the address the presenter opens; the link is shown
     * only when both are non-empty.
     */
    public Pair<String, String> unusualAccount;

    private TextView mainTips;

    private TextView subTips;

    private View divider;

    public EditText accountInput;

    public EditText passwordInput;

    public Button actionButton;

    public TextView errorTip;

    private TextView unusualAccountLink;

    private TextView areaCodeText;

    public View glanceToggle;

    /**
     * Prefilled account from the arguments; in phone mode a leading area code is cut off before it
     * goes into the input.
     */
    private String accountText;

    /**
     * Set only in phone mode, from the saved value or else getCountryCode(), and replaced by a
     * code picked in onActivityResult.
     */
    private String areaCode;

    public AccountApi accountApi;

    //0 phone only, 1 email only, 2 both
    private int loginMode = 2;

    /**
     * Set only when onCreate hands off to another fragment; its sole effect is to keep
     * onViewCreated from opening the keyboard.
     */
    private boolean hasSentRequest;

    @Override
    protected PasswordVerifyContract.Presenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Subclasses override this to supply a different presenter; createPresenter only forwards to
     * it.
     */
    protected PasswordVerifyContract.Presenter buildPresenter() {
        return new ChangePasswordPresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            passwordState = bundle.getInt(KEY_CHANGE_PASSWORD_STATE, STATE_VERIFY_ACCOUNT);
            accountText = bundle.getString(KEY_CHANGE_PASSWORD_ACCOUNT);
        }
        accountApi = AccountApiProvider.getAccountApi(getContext());
        // When the user is already logged in and the step is verify, the host is asked to show
        // fragment 1002 with no arguments, and the keyboard is then kept closed.
        if (accountApi.isLoggedIn() && passwordState == STATE_VERIFY_ACCOUNT) {
            getHostCallback().showFragment(1002, null);
            hasSentRequest = true;
        }
        // The page config's loginMode drives the hint, the input type, validation in
        // isAccountValid and the prefixing in getAccount.
        if (uiConfig != null && uiConfig.pageConfig != null) {
            loginMode = uiConfig.pageConfig.loginMode;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainTips = view.findViewById(R.id.tv_main_tips);
        subTips = view.findViewById(R.id.tv_sub_tips);
        View accountInputContainer = view.findViewById(R.id.account_input_container);
        View passwordInputContainer = view.findViewById(R.id.password_input_container);
        View areaCodeContainer = view.findViewById(R.id.area_code_container);
        accountInput = view.findViewById(R.id.et_account);
        passwordInput = view.findViewById(R.id.et_password);
        actionButton = view.findViewById(R.id.btn_action);
        errorTip = view.findViewById(R.id.tv_error_tip);
        divider = view.findViewById(R.id.divider);
        areaCodeText = view.findViewById(R.id.area_code_tv);
        actionButton.setOnClickListener(this);
        unusualAccountLink = view.findViewById(R.id.tv_unusual_account);
        unusualAccountLink.setOnClickListener(this);

        BasePageConfig pageConfig = getPageContent();
        if (passwordState == STATE_VERIFY_ACCOUNT) {
            if (backButton != null) {
                backButton.setImageDrawable(CommonUtils.getBackIcon(getContext(), getPageContent()));
            }
            if (loginMode == 0) {
                accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
                accountInput.setHint(R.string.account_x_please_input_mobile_with_the_account);
                areaCodeContainer.setVisibility(View.VISIBLE);
                areaCodeContainer.setOnClickListener(this);
                // The saved area code takes precedence; the device country code is only the
                // fallback when nothing was saved.
                areaCode = LoginSpStore.getInstance().getString(CACHE_KEY_MOBILE_AREA_CODE, getCountryCode());
                areaCodeText.setText(areaCode);
                // Example: areaCode +86 and accountText +8613800000000 put 13800000000 in the
                // input, and getAccount adds +86 back when the account is read.
                if (accountText != null && areaCode != null && accountText.startsWith(areaCode)) {
                    accountText = accountText.substring(areaCode.length());
                }
                // Limits the typed local number to 11 characters; the area code is shown in its
                // own view and is not part of this text.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                int padding = (int) CommonUtils.dp2px(getContext(), 14.0F);
                accountInput.setPadding(padding, 0, 0, 0);
            } else if (loginMode == 1) {
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                accountInput.setHint(R.string.account_x_please_input_email_with_the_account);
                areaCodeContainer.setVisibility(View.GONE);
            } else {
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
                accountInput.setHint(R.string.account_x_please_input_mobile_or_email_with_the_account);
                areaCodeContainer.setVisibility(View.GONE);
            }
            accountInputContainer.setVisibility(View.VISIBLE);
            passwordInputContainer.setVisibility(View.GONE);
            if (pageConfig instanceof ChangePasswordConfig) {
                ChangePasswordConfig config = (ChangePasswordConfig) pageConfig;
                unusualAccount = config.mobileOrEmailUnavailable;
                if (unusualAccount != null && !TextUtils.isEmpty(unusualAccount.first) &&
                        !TextUtils.isEmpty(unusualAccount.second)) {
                    unusualAccountLink.setVisibility(View.VISIBLE);
                    unusualAccountLink.setText(unusualAccount.first);
                }
            }
            mainTips.setText(getString(R.string.account_x_change_password));
            actionButton.setText(getString(R.string.account_x_get_auth_code));
            View removeAccount = view.findViewById(R.id.iv_clear_account);
            removeAccount.setOnClickListener(this);
            TextWatcher accountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Caps text that starts with a plus sign: +86 plus 11 digits is 14 characters,
                    // and any other + prefix is capped at 16. setText here re-enters this watcher,
                    // but the shortened text is within the cap, so the second pass only refreshes
                    // the button and the clear icon.
                    if (s.toString().startsWith("+86") &&
                            s.length() > 14) {
                        accountInput.setText(s.subSequence(0, 14));
                        accountInput.setSelection(14);
                    } else if (s.toString().startsWith("+") &&
                            s.length() > 16) {
                        accountInput.setText(s.subSequence(0, 16));
                        accountInput.setSelection(16);
                    }
                    refreshButtonState();
                    removeAccount.setVisibility(s.length() < 1
                            ? View.INVISIBLE : View.VISIBLE);
                }
            };
            accountInput.addTextChangedListener(accountWatcher);
            accountInput.requestFocus();
            // Set after the watcher is attached so that the prefill runs it: the button is enabled
            // and the clear icon shown when the prefilled account already passes validation.
            accountInput.setText(accountText);
            accountInput.setSelection(accountInput.getText().length());
        } else if (passwordState == STATE_RESET_PASSWORD) {
            accountInputContainer.setVisibility(View.GONE);
            passwordInputContainer.setVisibility(View.VISIBLE);
            mainTips.setText(getString(R.string.account_x_set_new_password));
            // The label matches the presenter call a click will make: changePassword when logged
            // in, resetPassword otherwise.
            if (accountApi.isLoggedIn()) {
                actionButton.setText(getString(R.string.account_x_done));
            } else {
                actionButton.setText(getString(R.string.account_x_login));
            }
            subTips.setVisibility(View.VISIBLE);
            subTips.setText(getString(R.string.account_x_default_password_rules));
            // Custom rule tips replace the default text, and the same tips become the error
            // message when the regex check on click fails.
            if (pageConfig instanceof ChangePasswordConfig) {
                if (!TextUtils.isEmpty(((ChangePasswordConfig) pageConfig).passwordRuleTips)) {
                    subTips.setText(((ChangePasswordConfig) pageConfig).passwordRuleTips);
                }
            }
            unusualAccountLink.setVisibility(View.GONE);
            glanceToggle = view.findViewById(R.id.iv_password_glance);
            glanceToggle.setOnClickListener(this);
            View clear = view.findViewById(R.id.iv_clear_password);
            clear.setOnClickListener(this);
            TextWatcher passwordWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshButtonState();
                    clear.setVisibility(s.length() < 1
                            ? View.INVISIBLE : View.VISIBLE);
                }
            };
            passwordInput.addTextChangedListener(passwordWatcher);
            passwordInput.requestFocus();
        }
        // The keyboard is opened in either step, unless onCreate already handed off to another
        // fragment.
        if (!hasSentRequest) {
            KeyboardUtils.showKeyboard(getContext());
        }
        applyTextColors();
        updateActionButton();
    }

    /**
     * A null theme keeps the layout's own colors. Otherwise the button background is tinted with
     * the primary color.
     */
    private void applyTextColors() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) {
            return;
        }
        mainTips.setTextColor(colorConfig.mainTextColor);
        subTips.setTextColor(colorConfig.subTextColor);
        errorTip.setTextColor(colorConfig.errorTextColor);
        accountInput.setHintTextColor(colorConfig.hintTextColor);
        accountInput.setTextColor(colorConfig.mainTextColor);
        passwordInput.setHintTextColor(colorConfig.hintTextColor);
        passwordInput.setTextColor(colorConfig.mainTextColor);
        unusualAccountLink.setTextColor(colorConfig.primaryColor);
        divider.setBackgroundColor(colorConfig.borderColor);
        areaCodeText.setTextColor(colorConfig.mainTextColor);
        tintDrawable(actionButton.getBackground(), colorConfig.primaryColor);
    }

    private void updateActionButton() {
        CommonUtils.setButtonCornerRadius(actionButton, actionButton.getBackground(),
                getCornerRadius());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 100 is the request code used by openAreaCodeList. An empty or missing area_code
            // extra leaves both the current code and the saved value unchanged.
            if (requestCode == 100) {
                if (data != null) {
                    String intentAreaCode = data.getStringExtra("area_code");
                    if (!TextUtils.isEmpty(intentAreaCode)) {
                        areaCode = intentAreaCode;
                        LoginSpStore.getInstance().putString(CACHE_KEY_MOBILE_AREA_CODE, areaCode);
                        areaCodeText.setText(areaCode);
                        // Re-validation is needed because getAccount prefixes the new code, so the
                        // same digits can become valid or invalid.
                        refreshButtonState();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards to the debounced listener so that rapid repeat taps do not send duplicate
        // requests.
        clickListener.onClick(view);
    }

    /**
     * Returns without starting the picker when the fragment has no context; the result comes back
     * through onActivityResult with request code 100.
     */
    public void openAreaCodeList() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(getContext());
        Intent intent = new Intent(getContext(), SelectAreaCodeActivity.class);
        intent.putExtra("start_area_code_from", KEY_AREA_CODE_FROM_FOR_CHANGE_PASSWORD);
        startActivityForResult(intent, 100);
    }

    /**
     * In the reset step only non-emptiness is checked here; the regex rule is checked only when
     * the button is clicked.
     */
    public void refreshButtonState() {
        if (passwordState == STATE_VERIFY_ACCOUNT) {
            actionButton.setEnabled(isAccountValid());
        } else if (passwordState == STATE_RESET_PASSWORD) {
            String password = getPassword();
            actionButton.setEnabled(!TextUtils.isEmpty(password));
        }
    }

    /**
     * In phone mode this validates areaCode plus digits, because getAccount adds the prefix. A
     * loginMode outside 0 to 2 always gives false, so the button stays disabled.
     */
    private boolean isAccountValid() {
        String account = getAccount();
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        if (loginMode == 0) {
            return CommonUtils.isValidPhoneNumber(account);
        } else if (loginMode == 1) {
            return CommonUtils.isValidEmail(account);
        } else if (loginMode == 2) {
            return CommonUtils.isValidPhoneNumber(account) || CommonUtils.isValidEmail(account);
        }
        return false;
    }

    /**
     * Returns an empty string when the view is not created or the input is empty after spaces are
     * removed. In phone mode areaCode is prefixed, so +86 and "138 0000 0000" give +8613800000000.
     */
    public String getAccount() {
        String account = "";
        if (accountInput == null) {
            return account;
        }
        account = accountInput.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(account)) {
            return account;
        }
        if (loginMode == 0) {
            return areaCode + account;
        } else {
            return account;
        }
    }

    /**
     * Spaces are removed, so a typed "ab cd" is validated and sent as "abcd".
     */
    public String getPassword() {
        return passwordInput == null
                ? "" : passwordInput.getText().toString().replace(" ", "");
    }

    @Override
    public void clearInput() {
        errorTip.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty or null message hides the tip instead of showing a blank line.
     */
    @Override
    public void showError(final String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            errorTip.setVisibility(View.VISIBLE);
            errorTip.setText(errorMsg);
        } else {
            errorTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the change-password section of uiConfig, which supplies the unusual-account link,
     * the rule tips and the regex. It is not the general pageConfig that loginMode is read from.
     */
    @Override
    protected BasePageConfig getPageContent() {
        if (uiConfig != null) {
            return uiConfig.changePasswordConfig;
        }
        return null;
    }

    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.area_code_container) {
                openAreaCodeList();
            } else if (v.getId() == R.id.btn_action) {
                KeyboardUtils.hideKeyboard(getContext());
                // Nothing is sent unless refreshButtonState has enabled the button, and any
                // earlier error is hidden before a new request starts.
                if (actionButton.isEnabled()) {
                    errorTip.setVisibility(View.INVISIBLE);
                    if (passwordState == STATE_VERIFY_ACCOUNT) {
                        ((PasswordVerifyContract.Presenter) presenter).sendResetCode(getAccount());
                    } else {
                        String password = getPassword();
                        BasePageConfig headConfig = getPageContent();
                        if (headConfig instanceof ChangePasswordConfig) {
                            ChangePasswordConfig passwordConfig = (ChangePasswordConfig) headConfig;
                            // String.matches needs the whole password to match, so a rule such as
                            // [a-z]+ rejects "abc1" and shows the rule tips instead of sending.
                            String regex = passwordConfig.passwordRegex;
                            if (!TextUtils.isEmpty(regex)) {
                                try {
                                    if (!password.matches(regex)) {
                                        showError(passwordConfig.passwordRuleTips);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The login state is read again at click time, so it chooses the call even
                        // if it changed after the label was set.
                        if (accountApi.isLoggedIn()) {
                            ((PasswordVerifyContract.Presenter) presenter).changePassword(password);
                        } else {
                            ((PasswordVerifyContract.Presenter) presenter).resetPassword(password);
                        }
                    }
                }
            } else if (v.getId() == R.id.tv_unusual_account) {
                // The link is shown only with both parts present; this null check covers a click
                // when no config set the pair.
                if (unusualAccount != null) {
                    ((PasswordVerifyContract.Presenter) presenter).openWebPage(unusualAccount.second, null);
                }
            } else if (v.getId() == R.id.iv_clear_account) {
                accountInput.setText("");
            } else if (v.getId() == R.id.iv_clear_password) {
                passwordInput.setText("");
            } else if (v.getId() == R.id.iv_password_glance) {
                // A selected toggle means the password is currently shown. Each click flips
                // between plain text and the masked password type, then puts the cursor back at
                // the end of the text.
                boolean isSelected = glanceToggle.isSelected();
                int length = passwordInput.getText().length();
                if (isSelected) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                passwordInput.setSelection(length);
                glanceToggle.setSelected(!isSelected);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_change_password;
    }
}
