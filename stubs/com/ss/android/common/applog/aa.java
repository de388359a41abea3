// Stand-in for the event SDK's config (TeaConfig), built in place: context, endpoints, app info,
// strategy, custom header and tourist mode.
package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;

public class aa {
    final Context context;
    final boolean mainProcess;
    final UrlConfig urls;
    final com.ss.android.common.a_2 appInfo;
    a_2.j strategy;
    Bundle customHeader;
    boolean touristMode;

    private aa(Context context, boolean mainProcess, UrlConfig urls, com.ss.android.common.a_2 appInfo) {
        this.context = context;
        this.mainProcess = mainProcess;
        this.urls = urls;
        this.appInfo = appInfo;
    }

    public static aa a(Context context, boolean mainProcess, UrlConfig urls, com.ss.android.common.a_2 appInfo) {
        return new aa(context, mainProcess, urls, appInfo);
    }

    public aa a(a_2.j strategy) {
        this.strategy = strategy;
        return this;
    }

    public aa a(Bundle header) {
        this.customHeader = header;
        return this;
    }

    public aa a(boolean touristMode) {
        this.touristMode = touristMode;
        return this;
    }

    public aa a() {
        return this;
    }
}
