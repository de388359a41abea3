// Stand-in for the common HTTP failure thrown by network clients: a status code and a message.
package com.bytedance.common.utility;

import java.io.IOException;

public class b_2 extends IOException {
    private final int statusCode;

    public b_2(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
