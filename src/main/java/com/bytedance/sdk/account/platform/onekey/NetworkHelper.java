/*
 * Keeps static state shared by all callers: the cached carrier, the previous carrier and one
 * ResultListener. queryOperator turns SimUtils' operator code into a carrier name, caches a hit
 * and reports a change to the listener. currentNetworkType reads ConnectivityManager and records
 * in NetworkStatus whether no usable network was found. register hands SIM state watching to
 * SimStateReceive.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the carrier of the SIM and the kind of network for the one-click login.
 */
public class NetworkHelper {

    public enum NetworkType {
        ERROR(-1), NONE(0), CELLULAR(1), WIFI(2), CELLULAR_AND_WIFI(3);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The carrier read last; SimUtils.reset empties it on a SIM change.
     */
    public static volatile String cachedCarrier = "";

    private static ResultListener listener;
    private static String lastCarrier;

    public static void setListener(ResultListener resultListener) {
        listener = resultListener;
    }

    public static void register(Context context) {
        SimStateReceive.register(context);
    }

    /**
     * "mobile", "unicom" or "telecom" for the SIM's operator code, else null. A carrier that
     * differs from the one read before is reported to the listener.
     */
    public static String queryOperator(Context context) {
        // A cached carrier is returned with no SIM read and no change report; only an empty cache
        // reads again.
        if (!TextUtils.isEmpty(cachedCarrier)) {
            return cachedCarrier;
        }
        String code = SimUtils.mapOperatorToCarrier(SimUtils.getCachedOperator(context));
        String carrier = null;
        if ("1".equals(code)) {
            carrier = "mobile";
        } else if ("2".equals(code)) {
            carrier = "unicom";
        } else if ("3".equals(code)) {
            carrier = "telecom";
        }
        // When no known code matches, the empty string is cached, so the next call reads the SIM
        // again.
        cachedCarrier = carrier == null ? "" : carrier;
        // No report comes on the first read, since lastCarrier starts null; e.g. after a reset,
        // mobile then unicom reports from mobile to unicom.
        if (listener != null && lastCarrier != null && !TextUtils.equals(lastCarrier, carrier)) {
            JSONObject result = new JSONObject();
            try {
                result.put("from", lastCarrier);
                result.put("to", carrier);
            } catch (JSONException ignored) {
            }
            listener.onEvent("one_click_carrier_change", result);
        }
        // A null carrier resets lastCarrier, so the read after it reports nothing.
        lastCarrier = carrier;
        return carrier;
    }

    public static int queryNetworkType(Context context) {
        return currentNetworkType(context).getValue();
    }

    public static NetworkType currentNetworkType(Context context) {
        NetworkType type;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                type = NetworkType.NONE;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.WIFI;
            } else {
                type = NetworkType.CELLULAR;
            }
        } catch (SecurityException e) {
            // getActiveNetworkInfo throws SecurityException without the network-state permission,
            // and that read becomes ERROR.
            type = NetworkType.ERROR;
        }
        // ERROR (-1) and NONE (0) mark the status weak; CELLULAR (1) and WIFI (2) clear it.
        NetworkStatus.update(type.getValue() <= NetworkType.NONE.getValue());
        return type;
    }

    public static String networkTypeName(NetworkType type) {
        return SimUtils.networkTypeName(type.getValue());
    }
}
