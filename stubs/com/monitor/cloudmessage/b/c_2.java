// Stand-in for the cloud-command result: success, a message and an extra payload.
package com.monitor.cloudmessage.b;

public class c_2 {
    public final boolean success;
    public final String message;
    public final Object extra;

    private c_2(boolean success, String message, Object extra) {
        this.success = success;
        this.message = message;
        this.extra = extra;
    }

    public static c_2 a(boolean success, String message, Object extra) {
        return new c_2(success, message, extra);
    }
}
