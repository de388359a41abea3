package com.bytedance.sdk.account.platform.onekey.carrier;

import android.content.Context;
import android.os.Handler;
import org.json.JSONObject;
import com.bytedance.sdk.account.platform.onekey.NetworkStatus;

// Stand-in for the carrier one-click SDK: what a carrier asks of the host.
public interface RuntimeEnvironment {
    String getOperator();

    Context getContext();

    Handler getHandler();

    void reportEvent(String eventName, JSONObject result);

    NetworkStatus getNetworkStatus();

    String getCarrierName();
}
