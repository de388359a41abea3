package com.bytedance.sdk.account.model;

import java.util.LinkedHashMap;
import java.util.Map;
import com.ss.android.account.model.PlatformEntry;

// Stand-in for the passport SDK: the platforms bound to the logged-in user.
public class AccountDataPack {
    public final Map<String, PlatformEntry> platformMap = new LinkedHashMap<>();
}
