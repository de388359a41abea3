// Stand-in for TTNet's request info handed to the monitor hook: the request's context, its
// remote ip and its timings (millis).
package com.bytedance.ttnet.d;

import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;

import org.json.JSONObject;

public class b_2 extends BaseHttpRequestInfo {
    public Object reqContext;
    public String remoteIp;
    public boolean downloadFile;
    public long appLevelRequestStart;
    public long beforeAllInterceptors;
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public int httpClientType = 1;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long ttfbMs;
    public long receiveTime;
    public long totalTime;
    public boolean isSocketReused;
    public long sentByteCount;
    public long receivedByteCount;
    public String requestLog;
    public JSONObject extraInfo;
}
