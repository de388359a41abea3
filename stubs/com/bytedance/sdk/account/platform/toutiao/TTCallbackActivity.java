package com.bytedance.sdk.account.platform.toutiao;

import android.app.Activity;
import android.os.Bundle;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.ToutiaoService;

// Stand-in for the platform sign-in SDK: the activity the toutiao app answers to, which hands the answer to its service.
public class TTCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToutiaoService service = ServiceLocator.getService(ToutiaoService.class);
        if (service != null) {
            service.handleIntent(getIntent());
        }
        finish();
    }
}
