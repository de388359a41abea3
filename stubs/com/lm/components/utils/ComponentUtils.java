// Stand-in for the components' utils holder of the application: the app hands it over before it
// builds the core configs, and the other utils read their context from it.
package com.lm.components.utils;

import android.app.Application;

public final class ComponentUtils {
    private static volatile Application application;

    private ComponentUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
