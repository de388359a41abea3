// Stand-in for the template engine's remote debugging helper: a url of the form
// <scheme>://remote_debug_lynx/enable?...&url=<debug server> asks for remote debugging, which this
// engine keeps as the server url it would connect to.
package com.zenlafen.devtoolwrapper;

import android.net.Uri;

public final class LynxDevtoolGlobalHelper {
    private static final LynxDevtoolGlobalHelper INSTANCE = new LynxDevtoolGlobalHelper();

    private String remoteDebugUrl;

    private LynxDevtoolGlobalHelper() {
    }

    public static LynxDevtoolGlobalHelper getInstance() {
        return INSTANCE;
    }

    public boolean shouldPrepareRemoteDebug(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "remote_debug_lynx".equals(uri.getAuthority()) && uri.getQueryParameter("url") != null;
    }

    public void prepareRemoteDebug(String url) {
        remoteDebugUrl = Uri.parse(url).getQueryParameter("url");
    }

    public String getRemoteDebugUrl() {
        return remoteDebugUrl;
    }
}
