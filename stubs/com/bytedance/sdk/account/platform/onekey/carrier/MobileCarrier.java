package com.bytedance.sdk.account.platform.onekey.carrier;

import android.text.TextUtils;
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder;

// Stand-in for the carrier one-click SDK: the mobile carrier, usable once its app id is configured.
public class MobileCarrier extends CarrierProvider {
    public MobileCarrier(RuntimeEnvironment env, OneKeyBuilder.MobileConfig config) {
        super(env, "mobile", config != null && !TextUtils.isEmpty(config.appId));
    }
}
