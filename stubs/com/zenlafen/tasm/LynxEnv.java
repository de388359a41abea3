// Stand-in for the template engine's process-wide environment: the app context, the image loader
// the views use and the switches the host sets.
package com.zenlafen.tasm;

import android.content.Context;

public final class LynxEnv {
    private static final LynxEnv INSTANCE = new LynxEnv();

    public Context appContext;
    /** whether the engine's own image loading is on */
    public boolean q = true;
    /** the engine's own image loader, when the host brings none */
    public com.zenlafen.tasm.ui.image.b_2 o;

    private boolean devtoolEnabled;
    private boolean redBoxEnabled;
    private boolean debugEnabled;

    private LynxEnv() {
    }

    /** the devtool switch */
    public void a(boolean enabled) {
        devtoolEnabled = enabled;
    }

    /** the error overlay switch */
    public void b(boolean enabled) {
        redBoxEnabled = enabled;
    }

    /** the debug switch */
    public void c(boolean enabled) {
        debugEnabled = enabled;
    }

    public boolean isDevtoolEnabled() {
        return devtoolEnabled;
    }

    public boolean isRedBoxEnabled() {
        return redBoxEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static LynxEnv d() {
        return INSTANCE;
    }

    public static LynxEnv inst() {
        return INSTANCE;
    }

    public static LynxEnv getInstance() {
        return INSTANCE;
    }
}
