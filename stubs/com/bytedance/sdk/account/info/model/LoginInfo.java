package com.bytedance.sdk.account.info.model;

import com.bytedance.sdk.account.auth.model.AreaCodeInfo;

// Stand-in for the passport SDK: the last login saved on this device.
public class LoginInfo {
    public String mobileNum;
    public int platform;
    public AreaCodeInfo areaCodeInfo;
    public String nickname;
    public String avatarUrl;
}
