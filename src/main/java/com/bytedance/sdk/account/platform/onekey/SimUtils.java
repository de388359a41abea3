/*
 * Static helpers for the one-key flow: a runtime permission check, a mapping from SIM operator
 * codes to carrier codes, cached SIM readiness and operator lookups, and network-type names. The
 * caches stay until reset, which SimStateReceive calls on a SIM change. reset also clears the
 * cached carrier in NetworkHelper and asks the bound OneKeyApi to clear its carrier state, so the
 * next query reads fresh values.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.sdk.account.platform.api.OneKeyApi;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.onekey.carrier.ResettableHolder;

public class SimUtils {
    // 0 = not yet checked, 1 = SIM ready, -1 = SIM not ready
    private static volatile int simStateCache = 0;
    private static volatile String cachedOperator = "";

    public static boolean hasPermission(Context context, String permission) {
        // Before Android M, permissions are granted at install time, so the check always passes;
        // from M on, a null context or an empty permission name gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && !TextUtils.isEmpty(permission)) {
                return !(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    // Maps an MCC+MNC operator code to the SDK's carrier code
    public static String mapOperatorToCarrier(String operator) {
        // An empty, null or unlisted code gives null; for example, "46001" falls into the third
        // group and gives "2".
        if (!TextUtils.isEmpty(operator)) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    return "1";
                case "46003":
                case "46005":
                case "46011":
                    return "3";
                case "46001":
                case "46006":
                case "46009":
                    return "2";
                default:
                    break;
            }
        }
        return null;
    }

    public static String getCachedOperator(Context context) {
        // The empty string marks "not cached"; a null result fails isEmpty as well, so a failed
        // lookup is retried on the next call instead of being kept.
        if (TextUtils.isEmpty(cachedOperator)) {
            cachedOperator = querySimOperator(context);
        }
        return cachedOperator;
    }

    private static String querySimOperator(Context context) {
        if (context == null) {
            return null;
        } else {
            try {
                TelephonyManager tm = getTelephonyManager(context);
                if (tm == null) {
                    return null;
                } else {
                    return tm.getSimOperator();
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static boolean hasSim(Context context) {
        // 0 means unchecked; after the first check the value stays at 1 or -1 until reset sets it
        // back to 0.
        if (simStateCache == 0) {
            simStateCache = isSimReady(context) ? 1 : -1;
        }

        return simStateCache > 0;
    }

    /**
     * An unknown state counts as ready: a null context, a missing TelephonyManager or an exception
     * all give true, and only a manager reporting a state other than SIM_STATE_READY gives false.
     */
    private static boolean isSimReady(Context context) {
        if (context == null) {
            return true;
        } else {
            boolean ready;
            try {
                TelephonyManager tm = getTelephonyManager(context);
                if (tm != null) {
                    return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
                }

                ready = true;
            } catch (Exception e) {
                return true;
            }

            return ready;
        }
    }

    private static TelephonyManager telephonyManager;
    public static TelephonyManager getTelephonyManager(Context context) {
        // The manager from the first context is kept for the life of the process; later contexts
        // are not used.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public static void reset() {
        // The caches are cleared before the service reset, so carriers that query again during
        // their reset see fresh values.
        simStateCache = 0;
        cachedOperator = "";
        NetworkHelper.cachedCarrier = "";

        OneKeyApi oneKeyApi = ServiceLocator.get(OneKeyApi.class);
        if (oneKeyApi instanceof ResettableHolder.Resettable) {
            ((ResettableHolder.Resettable) oneKeyApi).reset();
        }
    }

    /**
     * Values outside -1 to 3 give an empty string; for example, 3 gives "cellular&wifi".
     */
    public static String networkTypeName(int networkType) {
        String name = "";
        switch (networkType) {
            case -1:
                name = "error";
                break;
            case 0:
                name = "no_network";
                break;
            case 1:
                name = "cellular";
                break;
            case 2:
                name = "wifi";
                break;
            case 3:
                name = "cellular&wifi";
                break;
        }
        return name;
    }
}
