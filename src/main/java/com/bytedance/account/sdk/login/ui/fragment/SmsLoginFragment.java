/*
 * Drives the phone-number page that requests an SMS code. onCreate reads the "carrier" argument
 * and the available platforms. onViewCreated restores the cached area code, binds the input and
 * button, and applies theme, style and texts. It then adds a watcher that enables the button only
 * for a valid number, and applies any prefilled area code or number from the arguments. Every
 * click is funnelled through one debounced listener. The area code is picked in
 * SelectAreaCodeActivity under request code 100 and cached in LoginSpStore. Presenter results come
 * back through onCodeSent and showToast, which drive the inline error tip.
 */
package com.bytedance.account.sdk.login.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.ShareAppInfo;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.LoginSpStore;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.thirdparty.ThirdPartyLoginHelper;
import com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity;
import com.bytedance.account.sdk.login.ui.contract3.SmsCodeContract;
import com.bytedance.account.sdk.login.ui.presenter2.SendSmsCodePresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.account.sdk.login.ui.widget.MoreLoginDialog;
import com.bytedance.account.sdk.login.ui.widget.ThirdPartyLoginIconLayout;
import com.bytedance.heycan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SmsLoginFragment extends BaseLoginFragment implements View.OnClickListener, SmsCodeContract.View2,
        ThirdPartyLoginIconLayout.PlatformIconClickListener, MoreLoginDialog.MoreLoginClickListener {

    public EditText mobileInput;
    public Button sendSmsButton;
    private TextView areaCodeText;
    private View divider;
    private String carrier;
    private List<ShareAppInfo> platforms;
    private MoreLoginDialog platformDialog;
    public String areaCode;
    public TextView errorTip;
    /**
     * One debounced dispatcher keyed by view id. The fragment's onClick forwards to it, so the
     * area code, send and clear views share one debounce.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            if (id == R.id.area_code_container) {
                showAreaCodeSelector();
            } else if (id == R.id.btn_get_sms) {
                // Sending needs both an enabled button, meaning a valid number, and a checked
                // agreement. Any earlier error is hidden first, and the number is sent without
                // spaces.
                if (sendSmsButton.isEnabled() && isAgreementChecked()) {
                    errorTip.setVisibility(View.INVISIBLE);
                    ((SmsCodeContract.Presenter) presenter).sendSmsCode(areaCode, getMobileNumber());
                }
            } else if (id == R.id.iv_clear_input) {
                mobileInput.setText("");
            }
        }
    };

    @Override
    protected SmsCodeContract.Presenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            carrier = bundle.getString("carrier");
        }
        LoginConfig config = getLoginConfig();
        if (config != null) {
            platforms = ThirdPartyLoginHelper.getAvailablePlatforms(getContext(), config.thirdParties, config.thirdPartyConfig);
        }
    }

    protected SmsCodeContract.Presenter buildPresenter() {
        return new SendSmsCodePresenter(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts from the cached area code and falls back to getCountryCode() when nothing is
        // cached; an "area_code" argument can still override it below.
        areaCode = LoginSpStore.getInstance().getString("cache_key_mobile_area_code", getCountryCode());
        mobileInput = view.findViewById(R.id.et_mobile);
        sendSmsButton = view.findViewById(R.id.btn_get_sms);
        areaCodeText = view.findViewById(R.id.area_code_tv);
        areaCodeText.setText(areaCode);
        divider = view.findViewById(R.id.divider);
        errorTip = view.findViewById(R.id.tv_error_tip);
        final View clearInputView = view.findViewById(R.id.iv_clear_input);
        clearInputView.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        view.findViewById(R.id.area_code_container).setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // On every edit, the button state is recomputed and the clear icon is shown only
                // for non-empty text. The edit is then reformatted with spaces, and the watcher
                // itself is passed along with it.
                updateSmsButtonState();
                clearInputView.setVisibility(s.length() < 1 ? View.INVISIBLE : View.VISIBLE);
                CommonUtils.formatWithSpaces(s, mobileInput, this);
            }
        };
        ThirdPartyLoginIconLayout layout = view.findViewById(R.id.third_party_login_icon_layout);
        if (platforms != null) {

            layout.setPlatformIconClickListener(this);
            layout.setThirdPartyPlatformData(platforms);
        }
        applyViewColors();
        applyButtonStyle();
        fillTexts();
        mobileInput.requestFocus();
        // The watcher is added before the prefilled number is set, so setText(mobile) runs it.
        // That updates the button state and clear icon for the prefilled number.
        mobileInput.addTextChangedListener(watcher);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An "area_code" argument replaces the current code, and a missing one keeps it. This
            // override is shown on screen but not written to the cache.
            String code = bundle.getString("area_code", areaCode);
            String mobile = bundle.getString("mobile_num");
            areaCode = code;
            areaCodeText.setText(code);
            if (!TextUtils.isEmpty(mobile)) {
                mobileInput.setText(mobile);
                // Puts the cursor after the prefilled number.
                mobileInput.setSelection(mobileInput.getText().length());
            }
        }
        // The keyboard is opened automatically only when there is no third-party icon row.
        if (platforms == null || platforms.isEmpty()) {
            KeyboardUtils.showKeyboard(getContext());
        }
        // carrier is whatever the arguments carried and may be null.
        MonitorUtils.loginNotify("phone_sms", carrier);
    }

    private void applyViewColors() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) {
            return;
        }
        areaCodeText.setTextColor(colorConfig.mainTextColor);
        mobileInput.setTextColor(colorConfig.mainTextColor);
        mobileInput.setHintTextColor(colorConfig.hintTextColor);
        divider.setBackgroundColor(colorConfig.borderColor);
        errorTip.setTextColor(colorConfig.errorTextColor);
        tintDrawable(sendSmsButton.getBackground(), colorConfig.primaryColor);
    }

    private void applyButtonStyle() {
        CommonUtils.setButtonCornerRadius(sendSmsButton, sendSmsButton.getBackground(), getCornerRadius());
    }

    private void fillTexts() {
        LoginConfig loginConfig = getLoginConfig();
        if (loginConfig != null) {
            String title = loginConfig.pageTitle;
            // Page type 4 holds the overrides. The title falls back in the same order as on the
            // one-click page, and an empty "loginButtonText" uses the default "get code" string.
            JSONObject mobileCodePageConfig = getPageConfig(4);
            if (mobileCodePageConfig != null) {
                title = mobileCodePageConfig.optString("pageTitle");
                if (TextUtils.isEmpty(title)) {
                    title = loginConfig.pageTitle;
                }
                String loginButtonText = mobileCodePageConfig.optString("loginButtonText");
                sendSmsButton.setText(TextUtils.isEmpty(loginButtonText) ? getString(R.string.account_x_get_sms_code) : loginButtonText);
            }
            mainTips.setText(TextUtils.isEmpty(title) ? getString(R.string.account_x_login_tip) : title);
        }
    }

    @Override
    public void onClick(View v) {
        clickListener.onClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (platformDialog != null && platformDialog.isShowing()) {
            platformDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_mobile_sms_login;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 that carries data is handled, and an empty code is
        // ignored. A new code is cached, and button validity is re-evaluated because it depends on
        // areaCode + mobile.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            String code = data.getStringExtra("area_code");
            if (!TextUtils.isEmpty(code)) {
                areaCode = code;

                LoginSpStore.getInstance().putString("cache_key_mobile_area_code", areaCode);
                areaCodeText.setText(areaCode);
                updateSmsButtonState();
            }
        }
    }

    @Override
    public void handleBackPress() {
        super.handleBackPress();
        MonitorUtils.loginExit("phone_sms");
    }

    @Override
    public boolean isAgreementChecked() {
        return super.isAgreementChecked();
    }

    public String getMobileNumber() {
        // Strips the spaces added by the formatter, for example "138 0013 8000" becomes
        // "13800138000". Returns "" if the input has not been bound yet.
        return mobileInput != null ? mobileInput.getText().toString().replace(" ", "") : "";
    }

    public void updateSmsButtonState() {
        String mobile = getMobileNumber();
        // An empty number disables the button without calling the validator; otherwise the area
        // code and number are checked as one string.
        sendSmsButton.setEnabled(!mobile.isEmpty() && CommonUtils.isValidPhoneNumber(areaCode + mobile));
    }

    /*
     * 唤起区号选择页面
     */
    public void showAreaCodeSelector() {
        // Does nothing once the fragment has no context. The keyboard is hidden before the picker
        // opens, and the result comes back through onActivityResult with code 100.
        Context context = getContext();
        if (context != null) {
            KeyboardUtils.hideKeyboard(getContext());
            Intent intent = new Intent(context, SelectAreaCodeActivity.class);
            intent.putExtra("start_area_code_from", "from_login");
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCodeSent() {
        // Clears any error shown from an earlier attempt once a code has been sent.
        errorTip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showToast(String msg) {
        // Messages go to the inline error tip rather than a toast, and an empty message hides the
        // tip.
        if (!TextUtils.isEmpty(msg)) {
            errorTip.setVisibility(View.VISIBLE);
            errorTip.setText(msg);
        } else {
            errorTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlatformIconClick(String platformName) {
        // The keyboard is hidden before the presenter handles the click. The dialog path in
        // onPlatformClick does not hide it, because onMoreClick already did.
        KeyboardUtils.hideKeyboard(getContext());
        ((SmsCodeContract.Presenter) presenter).onPlatformClick(platformName);
    }

    @Override
    public void onPlatformClick(String platformName) {
        ((SmsCodeContract.Presenter) presenter).onPlatformClick(platformName);
    }

    @Override
    public void onMoreClick() {
        // Ignored when the fragment is detached or hidden; otherwise the keyboard is closed and
        // any open dialog is dismissed before a new one is built.
        if (!isAdded() || !isVisible()) {
            return;
        }
        KeyboardUtils.hideKeyboard(getContext());
        if (platformDialog != null && platformDialog.isShowing()) {
            platformDialog.dismiss();
        }
        platformDialog = new MoreLoginDialog(getContext());
        // Copies the list so the field is not changed, and leaves out its first two entries. This
        // expects platforms to be non-null with at least two entries.
        List<ShareAppInfo> platforms = new ArrayList<>(this.platforms);
        platforms.remove(0);
        platforms.remove(0);
        platformDialog.platforms = platforms;
        platformDialog.listener = this;
        platformDialog.show();
    }

}
