package com.bytedance.sdk.account.platform.onekey.carrier;

import android.text.TextUtils;
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder;

// Stand-in for the carrier one-click SDK: the unicom carrier, usable once its app id is configured.
public class UnicomCarrier extends CarrierProvider {
    public UnicomCarrier(RuntimeEnvironment env, OneKeyBuilder.UnicomConfig config) {
        super(env, "unicom", config != null && !TextUtils.isEmpty(config.appId));
    }
}
