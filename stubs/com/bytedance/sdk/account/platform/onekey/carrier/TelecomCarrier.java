package com.bytedance.sdk.account.platform.onekey.carrier;

import android.text.TextUtils;
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder;

// Stand-in for the carrier one-click SDK: the telecom carrier, usable once its app id is configured.
public class TelecomCarrier extends CarrierProvider {
    public TelecomCarrier(RuntimeEnvironment env, OneKeyBuilder.TelecomConfig config) {
        super(env, "telecom", config != null && !TextUtils.isEmpty(config.appId));
    }
}
