package com.bytedance.sdk.account.platform.toutiao;

import android.content.Context;
import com.bytedance.sdk.account.platform.base.PlatformInitializer;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.ToutiaoService;

// Stand-in for the platform sign-in SDK: sets up the toutiao service.
public class TouTiaoServiceIniter implements PlatformInitializer<ToutiaoService> {
    private final String clientKey;

    public TouTiaoServiceIniter(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    public void init(Context context) {
        ServiceLocator.bind(ToutiaoService.class, new ToutiaoService(clientKey));
    }
}
