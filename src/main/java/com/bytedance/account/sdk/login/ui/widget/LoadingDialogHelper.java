/*
 * Shows and hides one reusable loading dialog for an activity. The activity is held through a weak
 * reference, so the helper does not keep it reachable. showLoading builds the dialog on first use
 * and refreshes its content on each call, and dismissLoading and isLoading act on that same
 * dialog.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.heycan.R;

import java.lang.ref.WeakReference;

/**
 * 公共的 Loading Dialog
 */
public class LoadingDialogHelper {

    private final WeakReference<Activity> activityRef;

    private Dialog dialog;

    public LoadingDialogHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 显示 Loading.
     *
     * @param message 提示文本内容
     */
    public void showLoading(String message) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        Activity activity = activityRef.get();

        // No dialog is shown for an activity that is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (dialog == null) {
            dialog = new Dialog(activity, R.style.account_x_loading_dialog_style);
        }
        // Settings and content are reapplied on every call, so a reused dialog shows the new
        // message.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        dialog.setContentView(R.layout.account_x_dialog_loading);

        TextView tvMessage = dialog.findViewById(R.id.tv_msg);
        // A null or empty message hides the message text view.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        // A failure in show is only logged at debug level, and the caller is not told of it.
        try {
            dialog.show();
        } catch (Exception e) {
            AccountLogger.debug("LoadingDialog", e.getMessage());
        }
    }

    public void dismissLoading() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public boolean isLoading() {
        return dialog != null && dialog.isShowing();
    }
}
