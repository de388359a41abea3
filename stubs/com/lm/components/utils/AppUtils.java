// Stand-in for the components' app-info utils: the app's label, version name and version code,
// read from the package manager for the context it was given (or the one ComponentUtils holds).
package com.lm.components.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class AppUtils {
    private static volatile Context context;

    private AppUtils() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static Context context() {
        return context != null ? context : ComponentUtils.getApplication();
    }

    /** The label of the app, empty when there is no context yet. */
    public static String getAppName() {
        Context ctx = context();
        if (ctx == null) {
            return "";
        }
        CharSequence label = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** The version name from the package, empty when it has none. */
    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The version code from the package, 0 when it can't be read. */
    public static long getAppVersionCode() {
        PackageInfo info = packageInfo();
        if (info == null) {
            return 0L;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        Context ctx = context();
        if (ctx == null) {
            return null;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
