/*
 * HttpClient that forwards GET and POST calls to NetworkUtils, after CommonParams.add has been
 * given the URL and header map.
 */
package com.bytedance.bdturing.ttnet;

import android.content.Context;

import com.bytedance.bdturing.VerifySdk;
import com.bytedance.bdturing.net.HttpClient;

import java.util.Map;

public class TTNetHttpClient implements HttpClient {
    private Context context;

    public TTNetHttpClient(Context context) {
        this.context = context;
        // The header hook is registered only when the SDK config sets useTtnet, once per client
        // constructed.
        if (VerifySdk.getInstance().config.useTtnet) {
            NetworkUtils.addSdkVersionInterceptor();
        }
    }

    @Override
    public byte[] get(String url, Map<String, String> headers) {
        CommonParams.add(context, url, headers);
        return NetworkUtils.getBytes(url, null, null, headers);
    }

    @Override
    public byte[] post(String url, Map<String, String> headers, final byte[] bs) {
        CommonParams.add(context, url, headers);
        return NetworkUtils.postBytes(url, null, null, bs, headers);
    }
}
