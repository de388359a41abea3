/*
 * Shows a dialog where the user picks the mobile or email way to change the password, or cancels,
 * and reports the pick to a Listener. Colors come from uiConfig only when it has a page config
 * with a color config. show() then sets the window to 73 percent of the screen width. Every click
 * dismisses the dialog before any listener call.
 */
package com.bytedance.account.sdk.login.ui.change;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.LoginPageConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener;
import com.bytedance.heycan.R;

/**
 * Asks the user to choose the mobile or email way, or to cancel. uiConfig must be set before the
 * first show(), because onCreate reads the colors from it only once.
 */
class ChangePasswordWayDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; a click then only dismisses the dialog.
     */
    public ChangePasswordWayDialog.Listener listener;
    public LoginPageConfig uiConfig;

    interface Listener {
        void onMobileSelected();
        void onEmailSelected();
        void onCancelSelected();
    }

    /**
     * Uses the shared more-login dialog style; uiConfig stays null until the caller sets it, which
     * leaves the layout's colors.
     */
    public ChangePasswordWayDialog(Context context, ChangePasswordWayDialog.Listener listener) {
        super(context, R.style.account_x_more_login_dialog_style);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.account_x_dialog_change_password_way, null);
        TextView title = view.findViewById(R.id.tv_title);
        TextView message = view.findViewById(R.id.tv_message);
        View divider1 = view.findViewById(R.id.divider);
        View divider2 = view.findViewById(R.id.divider2);
        View divider3 = view.findViewById(R.id.divider3);
        TextView mobile = view.findViewById(R.id.tv_mobile);
        TextView email = view.findViewById(R.id.tv_email);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        mobile.setOnClickListener(this);
        email.setOnClickListener(this);
        cancel.setOnClickListener(this);
        if (uiConfig != null && uiConfig.pageConfig != null && uiConfig.pageConfig.colorConfig != null) {
            ColorConfig config = uiConfig.pageConfig.colorConfig;
            title.setTextColor(config.mainTextColor);
            message.setTextColor(config.mainTextColor);
            mobile.setTextColor(config.primaryColor);
            email.setTextColor(config.primaryColor);
            cancel.setTextColor(config.mainTextColor);
            divider1.setBackgroundColor(config.borderColor);
            divider2.setBackgroundColor(config.borderColor);
            divider3.setBackgroundColor(config.borderColor);
        }
        setContentView(view);
    }

    /**
     * The width is applied after super.show() on every show, and the height wraps the content; a
     * 1080 px wide screen gives (int) 788.4 = 788 px.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            int screenWidth = CommonUtils.getScreenWidth(getContext());
            window.setLayout((int) (screenWidth * 0.73), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        clickListener.onClick(view);
    }

    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Dismisses on any click, so a click on a view not handled below only closes the
            // dialog.
            dismiss();
            if (listener == null) {
                return;
            }
            if (v.getId() == R.id.tv_mobile) {
                listener.onMobileSelected();
            } else if (v.getId() == R.id.tv_email) {
                listener.onEmailSelected();
            } else if (v.getId() == R.id.tv_cancel) {
                listener.onCancelSelected();
            }
        }
    };
}
