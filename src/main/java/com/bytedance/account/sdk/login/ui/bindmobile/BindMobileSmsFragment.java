/*
 * Lets the user enter a mobile number and area code, then request an SMS code to bind that number.
 * onViewCreated restores the last area code, finds the views and registers the fragment as click
 * listener; onClick hands every tap to one debounced listener. A text watcher re-checks the send
 * button after each edit. Picking an area code opens SelectAreaCodeActivity for request code 100,
 * and onActivityResult caches the chosen code. Sending goes to the presenter, which reports back
 * through showToast, hideErrorTip and clearMobileInput.
 */
package com.bytedance.account.sdk.login.ui.bindmobile;

import android.app.Activity;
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
import com.bytedance.account.sdk.login.page.config.BindMobileConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.thirdparty.LoginSpStore;
import com.bytedance.account.sdk.login.thirdparty.MonitorUtils;
import com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity;
import com.bytedance.account.sdk.login.ui.contract.MobileBindContract;
import com.bytedance.account.sdk.login.ui.presenter.MobileBindPresenter;
import com.bytedance.account.sdk.login.ui.mvp.BaseContract;
import com.bytedance.heycan.R;

import org.json.JSONObject;

/**
 * 绑定手机号Fragment
 */
public class BindMobileSmsFragment extends BaseBindFragment
        implements View.OnClickListener, MobileBindContract.View2 {

    /**
     * Holds the number as displayed, with spaces added while typing; read it through
     * getMobileNumber, which removes them.
     */
    public EditText mobileInput;

    public Button getSmsButton;

    public TextView errorTipView;

    private TextView areaCodeView;

    private View dividerView;

    /**
     * Prefix joined directly in front of the number, with no separator, for validation; it is also
     * saved so the next visit restores it.
     */
    public String areaCode;

    /**
     * Read from the "enter_from" argument and passed only to MonitorUtils; stays null when no
     * arguments were given.
     */
    private String enterFrom;

    /**
     * Each clickable view registers the fragment itself, and onClick forwards here, so debouncing
     * covers all of them.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Dispatches by view id; ids not listed are ignored.
            switch (v.getId()) {
                case R.id.area_code_container:
                    openAreaCodeSelector();
                    break;
                case R.id.btn_get_sms:
                    // The agreement is checked at tap time. The error tip is hidden before sending
                    // so an earlier failure message does not stay on screen during the new
                    // request.
                    if (getSmsButton.isEnabled() && isAgreementChecked()) {
                        errorTipView.setVisibility(View.INVISIBLE);
                        ((MobileBindContract.Presenter) presenter).sendSmsCode(areaCode, getMobileNumber(), false);
                    }
                    break;
                // Clearing the text fires the watcher, which disables the send button and hides
                // this clear icon.
                case R.id.iv_clear_input:
                    mobileInput.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected MobileBindContract.Presenter createPresenter() {
        // The presenter comes from createMobileBindPresenter(), so a subclass overriding that
        // method changes which presenter the fragment uses.
        return createMobileBindPresenter();
    }

    protected MobileBindContract.Presenter createMobileBindPresenter() {
        return new MobileBindPresenter(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments enterFrom stays null and is still passed to the monitor call.
        if (getArguments() != null) {
            enterFrom = getArguments().getString("enter_from");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The last area code chosen in SelectAreaCodeActivity is restored from the cache. On first
        // use it falls back to getCountryCode().
        areaCode = LoginSpStore.getInstance().getString("cache_key_mobile_area_code", getCountryCode());
        mobileInput = view.findViewById(R.id.et_mobile);
        getSmsButton = view.findViewById(R.id.btn_get_sms);
        areaCodeView = view.findViewById(R.id.area_code_tv);
        areaCodeView.setText(areaCode);
        dividerView = view.findViewById(R.id.divider);
        errorTipView = view.findViewById(R.id.tv_error_tip);
        // Declared final because the watcher below captures it to show or hide it.
        final View clearView = view.findViewById(R.id.iv_clear_input);

        clearView.setOnClickListener(this);
        getSmsButton.setOnClickListener(this);
        view.findViewById(R.id.area_code_container).setOnClickListener(this);
        final TextWatcher mobileWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validity is checked before formatting; getMobileNumber removes the spaces, so
                // the added spaces do not change the result.
                updateGetSmsButton();
                // The clear icon is visible only while at least one character is entered.
                clearView.setVisibility(s.length() >= 1 ? View.VISIBLE : View.INVISIBLE);
                CommonUtils.formatWithSpaces(s, mobileInput, this);
            }
        };

        // Colours, corners and texts are applied after all view fields are assigned, because each
        // step uses those fields.
        applyColors();
        updateButtonStyle();
        applyTexts();
        mobileInput.requestFocus();
        // The button state is not computed here; it keeps its layout state until the first edit or
        // area-code change calls updateGetSmsButton.
        mobileInput.addTextChangedListener(mobileWatcher);
        KeyboardUtils.showKeyboard(getContext());
        MonitorUtils.bindMobileNotify(getContext(), enterFrom, "sms_bind",null);
    }

    /**
     * Returns the input without spaces, e.g. "138 0013 8000" gives "13800138000"; returns ""
     * before the view exists.
     */
    public String getMobileNumber() {
        if (mobileInput != null) {
            return mobileInput.getText().toString().replace(" ", "");
        }
        return "";
    }

    /**
     * Enables the button only when the number is non-empty and areaCode plus the number passes
     * CommonUtils.isValidPhoneNumber; it is called after every edit and every area-code change.
     */
    public void updateGetSmsButton() {
        String mobile = getMobileNumber();
        getSmsButton.setEnabled(!mobile.isEmpty() && CommonUtils.isValidPhoneNumber(areaCode + mobile));
    }

    /**
     * With no theme the method returns at once, and the layout's own colours stay.
     */
    private void applyColors() {
        ColorConfig colorConfig = getThemeStyle();
        if (colorConfig == null) {
            return;
        }
        areaCodeView.setTextColor(colorConfig.mainTextColor);
        mobileInput.setTextColor(colorConfig.mainTextColor);
        mobileInput.setHintTextColor(colorConfig.hintTextColor);
        dividerView.setBackgroundColor(colorConfig.borderColor);
        errorTipView.setTextColor(colorConfig.errorTextColor);
        tintDrawable(getSmsButton.getBackground(), colorConfig.primaryColor);
    }

    private void updateButtonStyle() {
        CommonUtils.setButtonCornerRadius(getSmsButton, getSmsButton.getBackground(), getCornerRadius());
    }

    /**
     * Page title precedence is the "pageTitle" from getJsonConfig(51), then
     * BindMobileConfig.pageTitle, then the default string. The button text is set only when that
     * JSON exists; without a BindMobileConfig nothing is changed.
     */
    private void applyTexts() {
        BindMobileConfig mobileConfig = getBindMobileConfig();
        if (mobileConfig != null) {
            String tips = mobileConfig.pageTitle;
            JSONObject jsonData = getJsonConfig(51);
            if (jsonData != null) {
                String pageTitle = jsonData.optString("pageTitle");
                if (!TextUtils.isEmpty(pageTitle)) {
                    tips  = pageTitle;
                }
                String getSmsButtonText = jsonData.optString("bindMobileButtonText");
                getSmsButton.setText(TextUtils.isEmpty(getSmsButtonText) ? getString(R.string.account_x_get_sms_code): getSmsButtonText);
            }
            tipsView.setText(TextUtils.isEmpty(tips) ? getString(R.string.account_x_bind_mobile_tip) : tips);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code 100 used in openAreaCodeSelector; a cancelled pick, missing
        // data or empty code keeps the current area code.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            String code = data.getStringExtra("area_code");
            if (!TextUtils.isEmpty(code)) {
                areaCode = code;
                // Saved under the key onViewCreated reads, so the choice outlives this screen.
                LoginSpStore.getInstance().putString("cache_key_mobile_area_code", areaCode);
                areaCodeView.setText(areaCode);
                // Validity depends on the area code, so the button is re-checked with the new
                // prefix.
                updateGetSmsButton();
            }
        }
    }

    @Override
    public void onClick(View view) {
        clickListener.onClick(view);
    }

    public void openAreaCodeSelector() {
        if (getContext() != null) {
            // The keyboard is hidden before leaving for the selector screen.
            KeyboardUtils.hideKeyboard(getContext());
            Intent intent = new Intent(getContext(), SelectAreaCodeActivity.class);
            intent.putExtra("start_area_code_from", "from_bind");
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_x_fragment_mobile_sms_bind;
    }

    @Override
    public void clearMobileInput() {
        mobileInput.setText("");
    }

    @Override
    public void hideErrorTip() {
        errorTipView.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the message inline in the error tip rather than as a toast; an empty or null message
     * hides the tip.
     */
    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            errorTipView.setVisibility(View.VISIBLE);
            errorTipView.setText(msg);
        } else {
            errorTipView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isBindLogin() {
        return isBindLogin;
    }
}
