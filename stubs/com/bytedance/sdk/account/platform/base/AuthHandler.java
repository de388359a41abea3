package com.bytedance.sdk.account.platform.base;

import android.content.Intent;

// Stand-in for the platform sign-in SDK: takes the activity result of a pending authorization.
public interface AuthHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
