/*
 * Serves one-key phone-number and auth requests by reading the current operator and handing the
 * request to the carrier provider for that operator, or to a shared fallback provider. Providers
 * get this manager as their runtime environment, which supplies the app context, a main-thread
 * handler, event reporting and network status. Each operator or network-type query also reports an
 * event to the listener. currentCarrier is overwritten on every carrier lookup and read by
 * getMobile. reset, which SimUtils.reset reaches through the service locator, clears the state of
 * the three mapped carriers.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.bytedance.sdk.account.platform.api.OneKeyApi;
import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.onekey.carrier.CarrierProvider;
import com.bytedance.sdk.account.platform.onekey.carrier.FallbackCarrier;
import com.bytedance.sdk.account.platform.onekey.carrier.MobileCarrier;
import com.bytedance.sdk.account.platform.onekey.carrier.ResettableHolder;
import com.bytedance.sdk.account.platform.onekey.carrier.RuntimeEnvironment;
import com.bytedance.sdk.account.platform.onekey.carrier.TelecomCarrier;
import com.bytedance.sdk.account.platform.onekey.carrier.UnicomCarrier;

public class OneKeyManager implements OneKeyApi, ResettableHolder.Resettable, RuntimeEnvironment {

    private final Context appContext;
    private final ResultListener listener;
    /**
     * carrierFor looks up operator strings by the keys "mobile", "telecom" and "unicom"; any other
     * string, null included, goes to fallbackCarrier.
     */
    private final Map<String, CarrierProvider> carriers = new HashMap<>();
    private final FallbackCarrier fallbackCarrier;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CarrierProvider currentCarrier;

    OneKeyManager(Context context, OneKeyBuilder args) {
        appContext = context.getApplicationContext();
        listener = args.listener;

        fallbackCarrier = new FallbackCarrier(this);
        // A config is null when its builder setter was never called; it is passed on unchanged.
        carriers.put("mobile", new MobileCarrier(this, args.mobileConfig));
        carriers.put("telecom", new TelecomCarrier(this, args.telecomConfig));
        carriers.put("unicom", new UnicomCarrier(this, args.unicomConfig));

        // NetworkHelper is static, so the listener is set before registering, and a second manager
        // replaces the first one's listener.
        NetworkHelper.setListener(args.listener);
        NetworkHelper.register(context);
    }

    @Override
    public String getOperator() {
        String operator = NetworkHelper.queryOperator(appContext);
        // Reports an event on every call, so requestNumberFor, requestAuth and getCarrierName each
        // emit a carrier event.
        reportEvent("one_click_carrier_response", ResponseFactory.carrierResponse(appContext, operator));
        return operator;
    }

    public int getNetworkType() {
        int networkType = NetworkHelper.queryNetworkType(appContext);
        reportEvent("one_click_network_response", ResponseFactory.networkResponse(appContext, networkType));
        return networkType;
    }

    @Override
    public void requestNumber(AccountCallback callback) {
        requestNumberFor(null, callback);
    }

    public void requestNumberFor(String expectedNumber, AccountCallback callback) {
        NetworkHelper.NetworkType networkType = NetworkHelper.currentNetworkType(getContext());
        boolean weak = getNetworkStatus().isWeak();
        String networkTypeName = NetworkHelper.networkTypeName(networkType);
        String operator = getOperator();
        int networkTypeValue = getNetworkType();

        // A weak network is rejected only below WIFI: a weak cellular link fails with code "-8"
        // and reaches no carrier, while a weak WIFI link still goes to a carrier.
        if (weak && networkType.getValue() < NetworkHelper.NetworkType.WIFI.getValue()) {
            reportEvent("one_click_number_request_response", ResponseFactory.numberResponse(getContext(), false, "-8", "weak_network_error", 0L, null, operator, expectedNumber, networkTypeName, networkTypeValue, callback));
        } else {
            CarrierProvider carrier = carrierFor(operator);
            carrier.requestNumber(expectedNumber, networkTypeName, networkTypeValue, callback);
        }
    }

    @Override
    public void requestAuth(AccountCallback callback) {
        CarrierProvider carrier = carrierFor(getOperator());
        carrier.requestAuth(getNetworkType(), callback);
    }

    /**
     * Has side effects: it sets currentCarrier, and for an unknown operator it renames the one
     * shared fallback, so that name always belongs to the most recent unknown operator.
     */
    private CarrierProvider carrierFor(String operator) {
        currentCarrier = carriers.get(operator);
        if (currentCarrier == null) {
            fallbackCarrier.carrierName = operator;
            currentCarrier = fallbackCarrier;
        }
        return currentCarrier;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    @Override
    public void reportEvent(String eventName, JSONObject result) {
        if (listener != null) {
            listener.onEvent(eventName, result);
        }
    }

    @Override
    public NetworkStatus getNetworkStatus() {
        return NetworkStatus.current();
    }

    @Override
    public void reset() {
        // Only the mapped carriers are cleared; fallbackCarrier keeps its state and name.
        for (CarrierProvider provider : carriers.values()) {
            if (provider != null) {
                provider.state().clear();
                provider.state().release();
            }
        }
    }

    /**
     * The masked number the current carrier read last, or null before any read.
     */
    @Override
    public String getMobile() {
        return currentCarrier == null ? null : currentCarrier.state().maskedNumber;
    }

    @Override
    public String getCarrierName() {
        // Queries the operator again, which reports an event and moves currentCarrier, so a later
        // getMobile reads this carrier's state.
        return carrierFor(getOperator()).state().name;
    }
}
