package com.bytedance.sdk.account.platform.weixin;

import android.content.Context;
import com.bytedance.sdk.account.platform.base.PlatformInitializer;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.WeixinService;

// Stand-in for the platform sign-in SDK: sets up the weixin service.
public class WeixinServiceIniter implements PlatformInitializer<WeixinService> {
    private final String clientKey;

    public WeixinServiceIniter(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    public void init(Context context) {
        ServiceLocator.bind(WeixinService.class, new WeixinService(clientKey));
    }
}
