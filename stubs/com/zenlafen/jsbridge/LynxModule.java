// Stand-in for the template engine's native module base: one instance per view, built with the
// view's context (and an optional param), whose @LynxMethod methods the page calls by name.
package com.zenlafen.jsbridge;

import android.content.Context;

public abstract class LynxModule {
    protected Context mContext;
    protected Object mParam;

    public LynxModule(Context context) {
        mContext = context;
    }

    public LynxModule(Context context, Object param) {
        mContext = context;
        mParam = param;
    }
}
