/*
 * Exposes bytewebview.fetch to web pages. The JavaScript arguments become a BridgeRequest, which
 * RequestEngine runs with FetchRequestService as the network layer; one of two callbacks then
 * answers the page. A single result object, created per call, is filled by whichever callback runs
 * and sent through bridgeContext. On success it also carries the millisecond times at which the
 * call was received and answered.
 */
package com.bytedance.bytewebview.jsb;

import com.bytedance.bytewebview.log.LogUtil;
import com.bytedance.bytewebview.request.Callback2;
import com.bytedance.bytewebview.request.RequestEngine;
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.exception.NetworkNotAvailabeException;
import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.annotation.BridgeParam;
import com.bytedance.sdk.bridge.model.BridgeHost;
import com.bytedance.sdk.bridge.model.BridgeResult;

import org.json.JSONObject;

public class FetchBridgeModule {

    /**
     * Only url is required. timeout defaults to -1, which FetchRequestService treats as no
     * per-request timeout, and ignorePrefetch defaults to false. recvJsFirstTime plays no part in
     * the request and is only echoed back in a success result.
     */
    @BridgeMethod("bytewebview.fetch")
    public void fetch(@BridgeContext final BridgeHost bridgeContext,
                      @BridgeParam(value = "url", required = true) final String url,
                      @BridgeParam("method") final String method,
                      @BridgeParam("header") final String header,
                      @BridgeParam("params") final String params,
                      @BridgeParam("data") final String data,
                      @BridgeParam("needCommonParams") final boolean needCommonParams,
                      @BridgeParam("recvJsFirstTime") final long recvJsFirstTime,
                      @BridgeParam(value = "timeout", defaultLong = -1) final long timeout,
                      @BridgeParam(value = "ignorePrefetch", defaultBoolean = false) final boolean ignorePrefetch) {

        // Wall-clock milliseconds at entry, returned as recvJsCallTime so it can be compared with
        // respJsTime taken in onSuccess.
        final long recvJsCallTime = System.currentTimeMillis();
        final JSONObject result = new JSONObject();
        BridgeRequest request = new BridgeRequest.Builder().setUrl(url)
                .setMethod(method)
                .setHeader(header)
                .setParams(params)
                .setData(data)
                .setNeedCommonParams(needCommonParams)
                .setTimeout(timeout)
                .build();

        // Builder has no prefetch setter, so the flag is assigned directly. This value is what
        // RequestDescriber checks through isPrefetch.
        request.prefetch = ignorePrefetch;

        RequestEngine.getInstance().fetch(request,
                new FetchRequestService(),
                new Callback2<BridgeRequest, BridgeResponse>() {
                    @Override
                    public void onSuccess(BridgeRequest request,
                                          BridgeResponse response,
                                          boolean fromPrefetchCache) {
                        try {
                            int status = response.getCode();
                            String responseContent = response.getBody();
                            // getStatusCode 1 marks a completed request. hitPrefetch is 1 when
                            // fromPrefetchCache is true and 0 otherwise.
                            result.put("getStatusCode", 1);
                            result.put("status", status);
                            result.put("response", responseContent);
                            result.put("hitPrefetch", fromPrefetchCache ? 1 : 0);
                            long respJsTime = System.currentTimeMillis();
                            result.put("recvJsCallTime", recvJsCallTime);
                            result.put("respJsTime", respJsTime);
                            result.put("recvJsFirstTime", recvJsFirstTime);
                            bridgeContext.sendResult(BridgeResult.Companion.createSuccessResult(result, "success"));
                            LogUtil.debug("ByteWebViewJsBridgeModule", "fetch url (" + url + ")"
                                    + "onSuccess" + " url " + " is " + "_code: "
                                    + status + " hitPrefetch:" + fromPrefetchCache);
                        } catch (Exception e) {
                            // An exception here is only logged. If it comes before sendResult, no
                            // result reaches the page for this call.
                            LogUtil.error("ByteWebViewJsBridgeModule", "onResponse", e);
                        }
                    }

                    @Override
                    public void onFailure(BridgeRequest request, BridgeResponse response) {
                        try {
                            // getStatusCode 0 marks failure. status is added only when the error
                            // is an HttpResponseException or CronetIOException carrying a status
                            // code.
                            result.put("getStatusCode", 0);
                            Throwable error = response.error;
                            if (error instanceof HttpResponseException) {
                                HttpResponseException responseException = (HttpResponseException) error;
                                result.put("status", responseException.getStatusCode());
                            } else if (error instanceof CronetIOException) {
                                CronetIOException e = (CronetIOException) error;
                                result.put("status", e.getStatusCode());
                            }
                            // Example: a NetworkNotAvailabeException gives error_code -106 and no
                            // status, while a null error or any unlisted type gives 1001 and no
                            // status.
                            int errorCode = 1001;
                            if (error instanceof NetworkNotAvailabeException) {
                                errorCode = -106;
                            }
                            result.put("error_code", errorCode);
                            // Failures are also sent with createSuccessResult. Only the message,
                            // getStatusCode and error_code set them apart from a success.
                            bridgeContext.sendResult(BridgeResult.Companion.createSuccessResult(result, "network error"));

                        } catch (Exception e) {
                            LogUtil.error("ByteWebViewJsBridgeModule", "onFailure", e);
                        }

                    }
                });

    }
}
