/*
 * Sends a BridgeRequest over the network and reports every outcome to the listener as a
 * BridgeResponse. send builds an API object for the request's baseUrl, an optional timeout object
 * and a callback, then picks the GET or POST helper by method name. Both helpers turn the header
 * JSON into a list and the params or data JSON into a string map before creating the call.
 */
package com.bytedance.bytewebview.jsb;

import android.text.TextUtils;

import com.bytedance.bytewebview.log.LogUtil;
import com.bytedance.bytewebview.request.RequestService;
import com.bytedance.retrofit2.u;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchRequestService implements RequestService<BridgeRequest, BridgeResponse> {

    @Override
    public void send(BridgeRequest request, final ResponseListener<BridgeResponse> listener) {
        // Only baseUrl is used here; the path is passed per call in the helpers.
        IBridgeDataNetApi api = com.bytedance.ttnet.h.d_2.a(request.baseUrl, IBridgeDataNetApi.class);
        long timeout = request.timeout;
        com.bytedance.ttnet.d.d_2 extra = null;
        // A timeout of 0 or below, such as the bridge default of -1, leaves extra null. A value
        // such as 5000 sets the connect, read and write timeouts all to 5000.
        if (request.timeout > 0) {
            extra = new com.bytedance.ttnet.d.d_2();
            extra.timeout_connect = timeout;
            extra.timeout_read = timeout;
            extra.timeout_write = timeout;
        }

        // Both overloads end in listener.onResponse. The one taking a result wraps its b field as
        // the body and a() as the status code, with success true. The one taking a Throwable wraps
        // it as the error, with success false. Callers tell the two apart only by isSuccess.
        com.bytedance.retrofit2.e<String> callback = new com.bytedance.retrofit2.e<String>() {
            @Override
            public void a(com.bytedance.retrofit2.b_2<String> call, u<String> result) {

                BridgeResponse response = new BridgeResponse.Builder()
                        .setBody(result.b)
                        .setStatusCode(result.a())
                        .setSuccess(true)
                        .build();
                listener.onResponse(response);
            }

            @Override
            public void a(com.bytedance.retrofit2.b_2<String> call, Throwable throwable) {
                BridgeResponse response = new BridgeResponse.Builder()
                        .setError(throwable)
                        .setSuccess(false)
                        .build();
                listener.onResponse(response);
            }
        };

        // Method matching ignores case, so GET and post both work. A null method or any other verb
        // fails at once through the listener with an IllegalArgumentException, and no call is
        // made.
        if (isGet(request.method)) {
            requestGet(request, api, callback, extra);
        }  else if (isPost(request.method)) {
            requestPost(request, api, callback, extra);
        } else {
            LogUtil.warn("DefaultRequestServiceImpl", "not support method:" + request.method);
            listener.onResponse(new BridgeResponse.Builder()
                    .setError(new IllegalArgumentException("not support method:" + request.method))
                    .setSuccess(false)
                    .build());
        }

    }


    private void requestGet(BridgeRequest candidateRequest,
                            IBridgeDataNetApi api,
                            com.bytedance.retrofit2.e<String> callback,
                            com.bytedance.ttnet.d.d_2 extra) {

        List<com.bytedance.retrofit2.b.b_2> list = parseHeaders(candidateRequest.header);
        Map<String, String> paramMap = parseParams(candidateRequest.params, candidateRequest.data, true);
        com.bytedance.retrofit2.b_2<String> call = api.fetchGet(candidateRequest.path,
                candidateRequest.needCommonParams,
                list,
                paramMap,
                extra);

        call.a(callback);

    }

    private void requestPost(BridgeRequest candidateRequest,
                             IBridgeDataNetApi api,
                             com.bytedance.retrofit2.e<String> callback,
                             com.bytedance.ttnet.d.d_2 extra) {

        List<com.bytedance.retrofit2.b.b_2> list = parseHeaders(candidateRequest.header);
        Map<String, String> paramMap = parseParams(candidateRequest.params, candidateRequest.data, false);

        com.bytedance.retrofit2.b_2<String> call = api.fetchPost(candidateRequest.path,
                candidateRequest.needCommonParams,
                list,
                paramMap,
                extra);
        call.a(callback);

    }


    private boolean isGet(String method) {
        return "get".equalsIgnoreCase(method);
    }

    private boolean isPost(String method) {
        return "post".equalsIgnoreCase(method);
    }


    /**
     * Uses params for GET and data otherwise, then copies each top-level key with optString, so
     * numbers and nested objects become strings. Example: data {"a":1,"b":{"c":2}} gives a=1 and
     * b={"c":2}. If the chosen string does not parse, the exception is swallowed and the map is
     * empty.
     */
    private Map<String, String> parseParams(String params, String data, boolean isGet) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(isGet ? params : data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = json.optString(key);
                map.put(key, value);
            }
        } catch (Exception e) {
        }
        return map;
    }

    private List<com.bytedance.retrofit2.b.b_2> parseHeaders(String header) {
        List<com.bytedance.retrofit2.b.b_2> result = new ArrayList<>();

        // A null or empty header gives an empty list, as does text that fails to parse as a JSON
        // object.
        if (TextUtils.isEmpty(header)) {
            return result;
        }

        JSONObject headerJson = null;
        try {
            headerJson = new JSONObject(header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (headerJson == null) {
            return result;
        }
        // Each key becomes one b_2 built from the key and its optString value, in the JSONObject's
        // key order.
        Iterator it = headerJson.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = headerJson.optString(key);
            result.add(new com.bytedance.retrofit2.b.b_2(key, value));
        }
        return result;
    }
}
