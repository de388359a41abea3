/*
 * A horizontal row of platform icons that turns a list of platforms into 40 dp image views and
 * reports taps through PlatformIconClickListener. Up to five platforms are all shown. With more,
 * only the first two appear, followed by a "more" icon whose tap calls onMoreClick instead,
 * leaving the caller to show the rest. Each icon carries its platform string or the more marker as
 * its view tag, and onClick dispatches on that tag.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.account.sdk.login.config.ShareAppInfo;
import com.bytedance.account.sdk.login.thirdparty.CommonUtils;
import com.bytedance.heycan.R;

import java.util.List;

/**
 * 展示第三方登录图标
 */
public class ThirdPartyLoginIconLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Null until set, and taps are ignored while it is null.
     */
    private PlatformIconClickListener clickListener;

    public interface PlatformIconClickListener {
        void onMoreClick();

        void onPlatformIconClick(String platform);
    }

    public ThirdPartyLoginIconLayout(Context context) {
        super(context);
    }

    public ThirdPartyLoginIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThirdPartyLoginIconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlatformIconClickListener(PlatformIconClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置数据源
     */
    public void setThirdPartyPlatformData(List<ShareAppInfo> platformList) {
        // A null or empty list returns early and keeps whatever icons are already shown.
        if (platformList == null || platformList.isEmpty()) {
            return;
        }
        if (getChildCount() > 0) {
            removeAllViews();
        }
        int maxIconCount = 5;
        // E.g. 6 platforms give 3 views: entries 0 and 1 plus the more icon, while 5 platforms
        // give 5 icons.
        if (platformList.size() > maxIconCount) {
            for (int index = 0; index < 2; index++) {
                ShareAppInfo shareInfo = platformList.get(index);
                addPlatformIcon(shareInfo, index == 0);
            }
            addMoreIcon();
        } else {
            for (ShareAppInfo shareInfo : platformList) {
                // Only the entry at index 0 is treated as first and gets no left margin.
                addPlatformIcon(shareInfo, platformList.indexOf(shareInfo) == 0);
            }
        }
    }

    private void addPlatformIcon(ShareAppInfo shareInfo, boolean first) {
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.account_x_bg_third_party_platform);
        // A positive iconResId is used as the image resource id. Otherwise only the background
        // drawable is shown.
        if (shareInfo.iconResId > 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(shareInfo.iconResId);
        }
        // The platform string is read back in onClick and passed to onPlatformIconClick.
        imageView.setTag(shareInfo.platform);
        imageView.setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams((int) CommonUtils.dp2px(getContext(), 40), (int) CommonUtils.dp2px(getContext(), 40));
        if (!first) {
            // A 20 dp gap comes before every icon except the first.
            layoutParams.leftMargin = (int) CommonUtils.dp2px(getContext(), 20);
        }
        addView(imageView, layoutParams);
    }

    private void addMoreIcon() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.account_x_ic_more);
        // onClick uses this tag to tell the more icon from a platform, so a platform string equal
        // to it would also be reported through onMoreClick.
        imageView.setTag("more_icon");
        imageView.setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams((int) CommonUtils.dp2px(getContext(), 40), (int) CommonUtils.dp2px(getContext(), 40));
        layoutParams.leftMargin = (int) CommonUtils.dp2px(getContext(), 20);
        addView(imageView, layoutParams);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            String currentTag = (String) tag;
            if (clickListener != null) {
                if ("more_icon".equals(currentTag)) {
                    clickListener.onMoreClick();
                } else {
                    clickListener.onPlatformIconClick(currentTag);
                }
            }
        }
    }
}
