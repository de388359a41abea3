package com.bytedance.account.sdk.login.config;

public class AccountInfo {
    public int type;
    public String name;
    public String token;
    public boolean enabled;
    public String avatar;
    public String url;
}
