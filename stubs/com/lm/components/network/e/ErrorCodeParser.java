// Stand-in for the network SDK's error parser: the HTTP status of a failure, 1 when it has none.
package com.lm.components.network.e;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;

public class ErrorCodeParser {
    public static int parse(Throwable t, String[] remoteIp) {
        if (t instanceof HttpResponseException) {
            return ((HttpResponseException) t).statusCode;
        }
        return 1;
    }
}
