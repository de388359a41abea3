// Stand-in for the hybrid monitor's template-view module, built with the view's monitor holder.
package com.bytedance.android.monitorV2.lynx.jsb;

import android.content.Context;

import com.zenlafen.jsbridge.LynxModule;

public class LynxViewMonitorModule extends LynxModule {
    public LynxViewMonitorModule(Context context, Object param) {
        super(context, param);
    }
}
