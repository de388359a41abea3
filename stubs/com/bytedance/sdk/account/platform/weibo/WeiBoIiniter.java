package com.bytedance.sdk.account.platform.weibo;

import android.content.Context;
import com.bytedance.sdk.account.platform.base.PlatformInitializer;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.WeiboService;

// Stand-in for the platform sign-in SDK: sets up the weibo service.
public class WeiBoIiniter implements PlatformInitializer<WeiboService> {
    private final String clientKey;

    public WeiBoIiniter(String clientKey, String redirectUrl, String scope) {
        this.clientKey = clientKey;
    }

    @Override
    public void init(Context context) {
        ServiceLocator.bind(WeiboService.class, new WeiboService(clientKey));
    }
}
