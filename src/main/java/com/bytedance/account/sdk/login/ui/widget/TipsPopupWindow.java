/*
 * A tip bubble placed just below a target view that dismisses itself 3 seconds after showing, with
 * a close button when cancelable. showAt posts dismissRunnable on the content view. dismiss
 * removes that runnable again, so closing the bubble by hand leaves no pending callback.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.heycan.R;

/**
 * 提示气泡，显示在目标 View 下方，3 秒后自动消失
 */
public class TipsPopupWindow extends PopupWindow {

    private TextView contentText;
    private ImageView closeButton;

    /**
     * Posted by showAt and removed in dismiss.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public TipsPopupWindow(Context context, String content, boolean cancelable) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.account_x_popup_window_tips, null);
        contentText = contentView.findViewById(R.id.tv_content);
        contentText.setText(content);

        closeButton = contentView.findViewById(R.id.iv_close);
        // When not cancelable, the close button is hidden and only the timer or a caller's dismiss
        // closes the popup.
        if (cancelable) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAt(View targetView, int offsetX, int offsetY) {
        // A second call while showing neither moves the popup nor restarts the timer.
        if (isShowing()) {
            return;
        }
        if (null == targetView) {
            return;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        getContentView().measure(getWidth(), getHeight());
        // Uses the screen position of the target's top-left corner plus the offsets, moved down by
        // the target's height so the bubble sits under it.
        showAtLocation(targetView, Gravity.NO_GRAVITY, location[0] + offsetX, location[1] + offsetY + targetView.getHeight());
        getContentView().postDelayed(dismissRunnable, 3000);
    }

    @Override
    public void dismiss() {
        getContentView().removeCallbacks(dismissRunnable);
        super.dismiss();
    }
}
