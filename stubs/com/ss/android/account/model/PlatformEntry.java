package com.ss.android.account.model;

// Stand-in for the passport SDK: one platform bound to the user.
public class PlatformEntry {
    public final String platformName;

    public PlatformEntry(String platformName) {
        this.platformName = platformName;
    }
}
