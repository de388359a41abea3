package com.bytedance.sdk.account.platform.api;

import com.bytedance.sdk.account.platform.base.AccountCallback;

// Stand-in for the carrier one-click SDK's service interface.
public interface OneKeyApi {
    String getOperator();

    void requestNumber(AccountCallback callback);

    void requestAuth(AccountCallback callback);

    String getCarrierName();

    String getMobile();
}
