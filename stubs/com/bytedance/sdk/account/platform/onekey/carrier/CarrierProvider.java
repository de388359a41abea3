package com.bytedance.sdk.account.platform.onekey.carrier;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.callback.AuthErrorInfo;

// Stand-in for the carrier one-click SDK: one carrier, which reads the SIM's number and gives the masked number and a login token for it.
public abstract class CarrierProvider {
    protected final RuntimeEnvironment env;
    private final ResettableHolder holder;
    private final boolean configured;

    protected CarrierProvider(RuntimeEnvironment env, String name, boolean configured) {
        this.env = env;
        this.holder = new ResettableHolder(name);
        this.configured = configured;
    }

    public ResettableHolder state() {
        return holder;
    }

    /**
     * The number of the SIM in the device, from the telephony service.
     */
    private String lineNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) env.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number;
        } catch (SecurityException e) {
            return null;
        }
    }

    private void fail(final AccountCallback callback, final String code, final String message) {
        env.getHandler().post(() -> callback.onError(new AuthErrorInfo(code, message)));
    }

    public void requestNumber(String expectedNumber, String networkName, int networkType, final AccountCallback callback) {
        final String number = lineNumber();
        if (!configured) {
            fail(callback, "-2", holder.name + " is not configured");
            return;
        }
        if (TextUtils.isEmpty(number) || number.length() < 11) {
            fail(callback, "-3", "no mobile number on this SIM");
            return;
        }
        holder.maskedNumber = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        final Bundle result = new Bundle();
        result.putString("security_phone", holder.maskedNumber);
        result.putString("net_type", holder.name);
        env.getHandler().post(() -> callback.onSuccess(result));
    }

    /**
     * The token vouches for the SIM's number to the passport service.
     */
    public void requestAuth(int networkType, final AccountCallback callback) {
        final String number = lineNumber();
        if (!configured) {
            fail(callback, "-2", holder.name + " is not configured");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            fail(callback, "-3", "no mobile number on this SIM");
            return;
        }
        holder.token = PassportServer.get().issueCarrierToken(number);
        final Bundle result = new Bundle();
        result.putString("token", holder.token);
        result.putString("net_type", holder.name);
        env.getHandler().post(() -> callback.onSuccess(result));
    }
}
