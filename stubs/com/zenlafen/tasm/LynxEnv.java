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

    private LynxEnv() {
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
