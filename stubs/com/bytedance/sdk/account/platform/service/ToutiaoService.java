package com.bytedance.sdk.account.platform.service;

// Stand-in for the platform sign-in SDK: the toutiao app's authorization, answered the same way as
// the aweme app's.
public class ToutiaoService extends DouyinService {

    public ToutiaoService(String clientKey) {
        super(clientKey, "toutiao");
    }
}
