package com.bytedance.sdk.account.platform.qq;

import android.content.Context;
import com.bytedance.sdk.account.platform.base.PlatformInitializer;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.QQService;

// Stand-in for the platform sign-in SDK: sets up the qq service.
public class QQServiceIniter implements PlatformInitializer<QQService> {
    private final String clientKey;

    public QQServiceIniter(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    public void init(Context context) {
        ServiceLocator.bind(QQService.class, new QQService(clientKey));
    }
}
