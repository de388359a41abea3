/*
 * Binds a new OneKeyManager, built from the builder, as the OneKeyApi service when the platform
 * initializes, so later ServiceLocator lookups such as the one in SimUtils.reset can find it.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;

import com.bytedance.sdk.account.platform.api.OneKeyApi;
import com.bytedance.sdk.account.platform.base.PlatformInitializer;
import com.bytedance.sdk.account.platform.base.ServiceLocator;

public class OneKeyInitializer implements PlatformInitializer<OneKeyApi> {

    private final OneKeyBuilder config;

    public OneKeyInitializer(OneKeyBuilder config) {
        this.config = config;
    }

    @Override
    public void init(Context context) {
        // Each call builds a new manager, which also sets the NetworkHelper listener and registers
        // it again.
        ServiceLocator.bind(OneKeyApi.class, new OneKeyManager(context, config));
    }
}
