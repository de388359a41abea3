/*
 * A centered dialog with a title, a message and up to two buttons, configured through Builder into
 * a Params holder. Builder.create constructs the dialog, attaches the params and shows it at once.
 * Showing runs onCreate, which reads params to fill the inflated layout, choose which buttons and
 * dividers to show, and apply colors. show then sizes the window to 73% of the screen width, and a
 * button tap dismisses the dialog before calling that button's listener.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

/**
 * 支持标题、文本、两个按钮
 */
public class TipsDialog extends Dialog {

    /**
     * Plain holder for everything onCreate reads; empty or null button text leaves that button's
     * visibility as the layout sets it.
     */
    public static class Params {
        public String title;
        public String message;
        public String negativeText;
        public String positiveText;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener positiveListener;
        public ColorConfig textColors;
    }

    public static class Builder {
        private final Context context;
        private final Params params;

        public Builder(Context context) {
            this.context = context;
            params = new Params();
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            params.negativeText = negativeText;
            params.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            params.positiveText = positiveText;
            params.positiveListener = listener;
            return this;
        }

        public Builder setTextColors(ColorConfig colors) {
            params.textColors = colors;
            return this;
        }

        /**
         * create also shows the dialog, so callers get back a dialog that is already visible and
         * need not call show.
         */
        public TipsDialog create() {
            TipsDialog tipsDialog = new TipsDialog(context);
            tipsDialog.params = params;
            tipsDialog.show();
            return tipsDialog;
        }
    }

    /**
     * Must be set before the first show, since onCreate reads it at that point.
     */
    public Params params;

    public TipsDialog(Context context) {
        super(context, R.style.account_x_more_login_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.account_x_tips_dialog_content, null);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvMessage = contentView.findViewById(R.id.tv_message);
        View divider = contentView.findViewById(R.id.vertical_divider);
        View clickItemLayout = contentView.findViewById(R.id.click_item_layout);
        TextView negativeButton = contentView.findViewById(R.id.item_negative);
        TextView positiveButton = contentView.findViewById(R.id.item_positive);
        View horizontalDivider = contentView.findViewById(R.id.horizontal_divider);

        if (params != null) {
            // Title and message are set even when null, which clears any text the layout had.
            tvTitle.setText(params.title);
            tvMessage.setText(params.message);
            // Buttons and dividers are only ever made visible, never hidden; e.g. with only
            // positiveText set, the button row and the positive button appear, while the
            // horizontal divider and negative button keep their layout visibility.
            if (!TextUtils.isEmpty(params.negativeText) || !TextUtils.isEmpty(params.positiveText)) {
                divider.setVisibility(View.VISIBLE);
                clickItemLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(params.negativeText) && !TextUtils.isEmpty(params.positiveText)) {
                    horizontalDivider.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(params.negativeText)) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(params.negativeText);
                }

                if (!TextUtils.isEmpty(params.positiveText)) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setText(params.positiveText);
                }
            }

            // The negative button takes the main text color, and the positive button takes the
            // primary color.
            if (params.textColors != null) {
                tvTitle.setTextColor(params.textColors.mainTextColor);
                tvMessage.setTextColor(params.textColors.mainTextColor);

                negativeButton.setTextColor(params.textColors.mainTextColor);
                positiveButton.setTextColor(params.textColors.primaryColor);
            }
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the listener receives
                // BUTTON_NEGATIVE.
                dismiss();
                if (params.negativeListener != null) {
                    params.negativeListener.onClick(TipsDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the negative button, reporting BUTTON_POSITIVE.
                dismiss();
                if (params.positiveListener != null) {
                    params.positiveListener.onClick(TipsDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        setContentView(contentView);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // E.g. a 1080 px screen gives (int)(1080 * 0.73) = 788 px wide, and the height wraps
            // the content.
            double factor = 0.73;
            int dialogWidth = (int) (CommonUtils.getScreenWidth(getContext()) * factor);
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
