package com.bytedance.sdk.account.platform.douyin;

import android.content.Context;
import com.bytedance.sdk.account.platform.base.PlatformInitializer;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.DouyinService;

// Stand-in for the platform sign-in SDK: sets up the douyin service.
public class DouYinServiceIniter implements PlatformInitializer<DouyinService> {
    private final String clientKey;

    public DouYinServiceIniter(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    public void init(Context context) {
        ServiceLocator.bind(DouyinService.class, new DouyinService(clientKey));
    }
}
