// Stand-in for the hybrid monitor's per-view settings: business id, uploader, blank-screen detection
// on (b) and when (b(String)), and the detection listener (g).
package com.bytedance.android.monitorV2.lynx.b;

import com.bytedance.android.monitorV2.lynx.a.c_2;
import com.bytedance.android.monitorV2.webview.UploadCallback;

public class b_2 {
    public final String bizId;
    public final UploadCallback uploader;
    public boolean b;
    public String detectWhen;
    public c_2.c_3 g;

    public b_2(String bizId, UploadCallback uploader) {
        this.bizId = bizId;
        this.uploader = uploader;
    }

    public void b(String when) {
        detectWhen = when;
    }
}
