package common.account.auth.sdk.base.util.app;

import android.content.Context;
import android.content.pm.PackageManager;

// Stand-in for the platform sign-in SDK: whether a platform app is installed.
public class AppUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
