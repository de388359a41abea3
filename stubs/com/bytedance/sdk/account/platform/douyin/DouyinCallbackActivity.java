package com.bytedance.sdk.account.platform.douyin;

import android.app.Activity;
import android.os.Bundle;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.DouyinService;

// Stand-in for the platform sign-in SDK: the activity the douyin app answers to, which hands the answer to its service.
public class DouyinCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouyinService service = ServiceLocator.getService(DouyinService.class);
        if (service != null) {
            service.handleIntent(getIntent());
        }
        finish();
    }
}
