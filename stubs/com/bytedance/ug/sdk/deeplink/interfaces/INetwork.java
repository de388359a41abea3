// Stand-in for the deep-link (UG) SDK's network service: the app's HTTP client.
package com.bytedance.ug.sdk.deeplink.interfaces;

import java.io.IOException;
import java.util.Map;

public interface INetwork {
    String post(String url, Map<String, String> headers, byte[] body, long timeout, boolean compress,
                String contentType, boolean addCommonParams);

    String post(String url, Map<String, String> params, boolean addCommonParams) throws IOException;

    String get(String url, Map<String, String> headers, boolean addCommonParams, long timeout);
}
