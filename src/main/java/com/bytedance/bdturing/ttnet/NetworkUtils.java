/*
 * Sends GET and POST requests through INetworkApi and returns the response body as bytes. Each
 * call turns the header map into a list, builds an API for the URL and executes the call. The body
 * is read to the end only on a 200 result; any other result or exception gives an empty array,
 * never null. addSdkVersionInterceptor separately hands d_2.a a lambda that appends a fixed header
 * to each request it receives.
 */
package com.bytedance.bdturing.ttnet;

import com.bytedance.retrofit2.b.b_2;
import com.bytedance.retrofit2.b.c_2;
import com.bytedance.retrofit2.d.g;
import com.bytedance.retrofit2.d.h;
import com.bytedance.retrofit2.u;
import com.bytedance.ttnet.h.d_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NetworkUtils {

    public static byte[] getBytes(String mockUrl, String prefix, Map<String, String> commonParams, Map<String, String> headers) {
        List<b_2> list = toHeaderList(headers);
        INetworkApi api = createNetworkApi(mockUrl);
        com.bytedance.retrofit2.b_2<g> response;
        // addCommonParam is always true for GET. commonParams becomes the query map and may be
        // null, as TTNetHttpClient passes it.
        response = api.doGet(true, mockUrl, commonParams, list);
        try {
            u rsp = response.a();
            // Try-with-resources closes the stream even if readAll throws. The broad catch turns
            // network and read failures into the empty array below.
            if (rsp.a() == 200) {
                try (InputStream in = ((g) rsp.b).in()) {
                    return readAll(in);
                }
            }
        } catch (Exception ignored) {

        }
        return new byte[0];
    }

    public static byte[] postBytes(String mockUrl, String prefix, Map<String, String> commonParams, final byte[] bs, Map<String, String> headers) {
        List<b_2> list = toHeaderList(headers);
        INetworkApi api = createNetworkApi(mockUrl);
        com.bytedance.retrofit2.b_2<g> response;
        // Body wrapper over bs: length() reports bs.length and a(out) writes the whole array in
        // one call. The string-returning methods all give null.
        h typedOutput = new h() {
            @Override
            public String b() {
                return null;
            }

            @Override
            public long length() {
                return bs.length;
            }

            @Override
            public void a(OutputStream out) throws IOException {
                out.write(bs);
            }

            @Override
            public String mimeType() {
                return null;
            }

            @Override
            public String a() {
                return null;
            }
        };
        response = api.doPost(mockUrl, commonParams, typedOutput, list);
        try {
            u rsp = response.a();
            if (rsp.a() == 200) {
                try (InputStream in = ((g) rsp.b).in()) {
                    return readAll(in);
                }
            }
        } catch (Exception ignored) {

        }
        return new byte[0];
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so a 3000-byte body is read as 1024, 1024
     * and 952 bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        for (; ; ) {
            int read = in.read(buf);
            if (read == -1) {
                break;
            }
            out.write(buf, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * A null map gives an empty list; otherwise there is one entry per key, in the map's iteration
     * order.
     */
    private static List<b_2> toHeaderList(Map<String, String> headers) {
        List<b_2> result = new LinkedList<>();
        if (null != headers) {
            for (String key : headers.keySet()) {
                result.add(new b_2(key, headers.get(key)));
            }
        }
        return result;
    }

    public static void addSdkVersionInterceptor() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("x-vc-bdturing-sdk-version", "2.2.1.cn");
        d_2.a(
                (com.bytedance.retrofit2.c.a_2) chain -> {
                    c_2 request = chain.a();
                    List<b_2> newHeaderList = new LinkedList<>();
                    // Existing headers are copied first and the fixed one is appended after them.
                    // A rebuilt request with the combined list is then passed on through chain.a.
                    newHeaderList.addAll(request.c);
                    for (String key : headers.keySet()) {
                        newHeaderList.add(new b_2(key, headers.get(key)));
                    }
                    return chain.a(request.b()
                            .a(newHeaderList)
                            .a());
                });
    }

    private static INetworkApi createNetworkApi(String mockUrl) {
        return d_2.b(mockUrl).a(INetworkApi.class);
    }

}
