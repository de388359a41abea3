package com.bytedance.sdk.account.m;

// Stand-in for the sign-in SDK's connected-platform entry: platform, nickname, avatar, uid, sec uid.
public class a_2 {
    public String b;
    public String d;
    public String e;
    public String f;
    public String g;
}
