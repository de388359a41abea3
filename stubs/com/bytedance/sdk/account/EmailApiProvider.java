package com.bytedance.sdk.account;

// Stand-in for the passport SDK: the provider of its email API.
public class EmailApiProvider {
    private static final EmailApi INSTANCE = new EmailApi();

    public static EmailApi getInstance() {
        return INSTANCE;
    }
}
