package com.bytedance.sdk.account.utils;

import android.content.Context;
import android.widget.Toast;

// Stand-in for the passport SDK's toast helper.
public class ToastUtils {
    public static void showToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
