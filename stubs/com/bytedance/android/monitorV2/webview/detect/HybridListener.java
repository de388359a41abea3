// Stands in for the hybrid monitor SDK's blank-screen detection listener.
package com.bytedance.android.monitorV2.webview.detect;

import android.view.View;

public interface HybridListener {
    void onDetectResult(View view, int state);

    void onDetectCost(View view, long cost);
}
