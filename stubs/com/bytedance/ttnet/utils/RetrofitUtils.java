// Stand-in for TTNet's RetrofitUtils: createService gives the service of a host through the
// stand-in's service factory.
package com.bytedance.ttnet.utils;

import com.bytedance.ttnet.h.d_2;

public class RetrofitUtils {
    public static <S> S createService(String host, Class<S> service) {
        return d_2.a(host, service);
    }
}
