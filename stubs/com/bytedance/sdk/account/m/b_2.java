package com.bytedance.sdk.account.m;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the sign-in SDK's user info: the connected platforms by name.
public class b_2 {
    public Map<String, a_2> c = new LinkedHashMap<>();
    public boolean f;
}
