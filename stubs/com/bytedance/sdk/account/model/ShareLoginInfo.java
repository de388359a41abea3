package com.bytedance.sdk.account.model;

// Stand-in for the passport SDK: the session another app shares.
public class ShareLoginInfo {
    public String error;
    public String session;
    public String installId;
    public String userName;
    public String avatarUrl;
}
