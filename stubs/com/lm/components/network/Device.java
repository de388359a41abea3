// Stand-in for the network SDK's device callback, which the app implements: the ids, the model
// and the common params that go on urls and forms.
package com.lm.components.network;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public interface Device {
    String getDeviceId();

    String getClientId();

    String getDeviceModel();

    void reset();

    String getStringParam(String url, boolean isSsl);

    void updateExtraParams(Map<String, String> params, boolean isSsl);

    void fillDeviceInfo(Context context, JSONObject params);

    void setExtraParams(Map<String, String> idmap);
}
