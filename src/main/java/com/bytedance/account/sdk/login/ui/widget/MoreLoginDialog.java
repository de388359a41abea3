/*
 * A bottom sheet dialog that lists login platforms as rows, one per entry of the public platforms
 * list. That list must be set before the dialog is first shown, because onCreate reads it.
 * onCreate builds a vertical container and inflates one row per platform. It then gives every
 * row's content the same left padding, so that the widest content sits centered on screen. Tapping
 * a row passes the row's platform string to listener and dismisses the dialog.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bytedance.account.sdk.login.config.ShareAppInfo;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

import java.util.List;

/**
 * 展示更多登录方式的半屏浮窗
 */
public class MoreLoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Both fields are set directly by the caller; listener may stay null, and then a tap only
     * dismisses.
     */
    public MoreLoginClickListener listener;
    public List<ShareAppInfo> platforms;
    private LinearLayout container;

    public MoreLoginDialog(Context context) {
        super(context, R.style.account_x_more_login_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null or empty list no content view is set, and only the navigation bar color is
        // applied.
        if (platforms != null && !platforms.isEmpty()) {
            createContainer();
            int size = 0;
            for (ShareAppInfo shareInfo : platforms) {
                // The first entry has its divider hidden, and size keeps the widest measured
                // content width.
                int itemContentWidth = addPlatformItem(shareInfo, platforms.indexOf(shareInfo) == 0);
                if (itemContentWidth > size) {
                    size = itemContentWidth;
                }
            }
            int childCount = container.getChildCount();
            if (size != 0 && childCount > 0) {
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                // All rows get the same left padding so their contents line up with the widest one
                // centered; e.g. a 1080 px screen and 600 px widest content give 240 px.
                int padding = (screenWidth - size) / 2;
                int currentPos = 0;
                while (currentPos < childCount) {
                    View itemView = container.getChildAt(currentPos);
                    View itemContent = itemView.findViewById(R.id.item_content);
                    itemContent.setPadding(padding, 0, 0, 0);
                    currentPos = currentPos + 1;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.WHITE);
            }
        }
    }

    private void createContainer() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding above the rows and 20 dp below, converted to pixels.
        int paddingTop = (int) CommonUtils.dp2px(getContext(), 16);
        int paddingBottom = (int) CommonUtils.dp2px(getContext(), 20);
        container.setPadding(0, paddingTop, 0, paddingBottom);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int addPlatformItem(ShareAppInfo shareInfo, boolean first) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.account_x_item_third_login, container, false);
        if (shareInfo.iconResId > 0) {
            ImageView itemIcon = item.findViewById(R.id.item_icon);
            itemIcon.setImageResource(shareInfo.iconResId);
        }
        // label is shown as the item label when it is non-empty.
        if (!TextUtils.isEmpty(shareInfo.label)) {
            TextView itemName = item.findViewById(R.id.item_name);
            itemName.setText(shareInfo.label);
        }
        // The platform string is stored as the tag and read back in onClick.
        item.setTag(shareInfo.platform);
        item.setOnClickListener(this);
        if (first) {
            View divider = item.findViewById(R.id.item_divider);
            divider.setVisibility(View.GONE);
        }
        container.addView(item, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural width before
        // any layout pass.
        item.measure(0, 0);
        View itemContent = item.findViewById(R.id.item_content);
        return itemContent.getMeasuredWidth();
    }

    @Override
    public void show() {
        // Gravity, full width and animation are applied after super.show, once the window is set
        // up.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.more_login_dialog_animation);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Taps on views without a String tag only dismiss the dialog.
        if (tag instanceof String) {
            String platform = (String) tag;
            if (listener != null) {
                listener.onPlatformClick(platform);
            }
        }
        dismiss();
    }


    public interface MoreLoginClickListener {
        void onPlatformClick(String platform);
    }
}
