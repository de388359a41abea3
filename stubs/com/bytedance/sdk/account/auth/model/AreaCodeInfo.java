package com.bytedance.sdk.account.auth.model;

// Stand-in for the passport SDK: the area code of a saved login.
public class AreaCodeInfo {
    public Integer code;
}
