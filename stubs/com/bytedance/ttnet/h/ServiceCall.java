// Part of the TTNet stand-in: one call of a service method. a() adds the common params through
// the app's API hook when asked, runs the interceptors, sends the request through OkHttp (loopback
// hosts in plain HTTP, as the server stand-in speaks no TLS), converts the body to the declared
// type and tells the monitor hook, within the timeouts of its request context; b() cancels it.
package com.bytedance.ttnet.h;

import java.util.concurrent.TimeUnit;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.b.b_2;
import com.bytedance.retrofit2.c.a_2;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.d.e;
import com.bytedance.retrofit2.d.g;
import com.bytedance.retrofit2.d.h;
import com.bytedance.retrofit2.u;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

class ServiceCall<T> implements com.bytedance.retrofit2.Call<T> {
    private final OkHttpClient client;
    private final Request request;
    private final boolean addCommonParams;
    private final Class<?> bodyType;
    private final List<a_2> interceptors;
    private volatile Call running;
    private volatile boolean canceled;

    ServiceCall(OkHttpClient client, Request request, boolean addCommonParams, Class<?> bodyType, List<a_2> interceptors) {
        this.client = client;
        this.request = request;
        this.addCommonParams = addCommonParams;
        this.bodyType = bodyType;
        this.interceptors = interceptors;
    }

    @Override
    @SuppressWarnings("unchecked")
    public u<T> a() throws IOException {
        Request start = request;
        NetworkParams.ApiProcessHook hook = NetworkParams.getApiProcessHook();
        if (addCommonParams && hook != null) {
            String withParams = hook.addCommonParams(request.url, request.url.startsWith("https"));
            if (withParams != null && !withParams.isEmpty()) {
                start = new Request(request.a, withParams, request.c, request.a(), request.extra);
            }
        }
        return (u<T>) proceed(0, start);
    }

    private u<?> proceed(int index, Request current) throws IOException {
        if (index < interceptors.size()) {
            return interceptors.get(index).intercept(new a_2.a_3() {
                @Override
                public Request a() {
                    return current;
                }

                @Override
                public u<?> a(Request next) throws IOException {
                    return proceed(index + 1, next);
                }
            });
        }
        return send(current);
    }

    /** The client with the timeouts a request context asks for, if any. */
    private OkHttpClient clientFor(Object extra) {
        if (!(extra instanceof com.bytedance.ttnet.d.d_2)) {
            return client;
        }
        com.bytedance.ttnet.d.d_2 context = (com.bytedance.ttnet.d.d_2) extra;
        OkHttpClient.Builder builder = client.newBuilder();
        if (context.timeout_connect > 0) builder.connectTimeout(context.timeout_connect, TimeUnit.MILLISECONDS);
        if (context.timeout_read > 0) builder.readTimeout(context.timeout_read, TimeUnit.MILLISECONDS);
        if (context.timeout_write > 0) builder.writeTimeout(context.timeout_write, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    private u<?> send(Request current) throws IOException {
        if (canceled) {
            throw new IOException("Canceled");
        }
        com.bytedance.ttnet.d.b_2 info = new com.bytedance.ttnet.d.b_2();
        info.reqContext = current.extra;
        info.downloadFile = bodyType == g.class;
        long startTime = System.currentTimeMillis();
        info.requestStart = startTime;
        String url = current.url;
        // Loopback https URLs go out here as plain http, which a real TLS client would not do.
        if (url.startsWith("https://127.0.0.1") || url.startsWith("https://localhost")) {
            url = "http://" + url.substring("https://".length());
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (b_2 header : current.c) {
            if (header.a != null && header.b != null) {
                builder.addHeader(header.a, header.b);
            }
        }
        h body = current.a();
        RequestBody requestBody = body == null ? null
                : RequestBody.create(MediaType.parse(body.mimeType()), body.bytes());
        if ("POST".equals(current.a) && requestBody == null) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.method(current.a, requestBody);
        NetworkParams.MonitorProcessHook monitor = NetworkParams.getMonitorProcessHook();
        Response response;
        try {
            running = clientFor(current.extra).newCall(builder.build());
            response = running.execute();
            info.responseBack = System.currentTimeMillis();
            info.remoteIp = running.request().url().host();
            List<b_2> headers = new ArrayList<>();
            for (String name : response.headers().names()) {
                for (String value : response.headers(name)) {
                    headers.add(new b_2(name, value));
                }
            }
            Object converted;
            if (bodyType == g.class) {
                converted = response.body() == null ? null : new StreamBody(response.body());
            } else {
                String text = response.body() == null ? "" : response.body().string();
                response.close();
                if (!response.isSuccessful()) {
                    throw new HttpResponseException(response.code(), response.message() + " " + text);
                }
                converted = bodyType == String.class ? text : new e(null, text.getBytes("UTF-8"));
            }
            info.requestEnd = System.currentTimeMillis();
            info.totalTime = info.requestEnd - startTime;
            if (monitor != null) {
                monitor.monitorApiOk(startTime, info.requestEnd, current.url, "", info);
            }
            return new u<>(response.code(), headers, converted);
        } catch (IOException e) {
            info.requestEnd = System.currentTimeMillis();
            if (monitor != null) {
                monitor.monitorApiError(startTime, info.requestEnd, current.url, "", info, e);
            }
            throw e;
        }
    }

    @Override
    public void b() {
        canceled = true;
        Call call = running;
        if (call != null) {
            call.cancel();
        }
    }
}
