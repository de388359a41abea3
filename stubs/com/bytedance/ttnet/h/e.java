// Stand-in for TTNet's exception utility: a() the message of a failure, with its cause's.
package com.bytedance.ttnet.h;

public class e {
    public static String a(Throwable t) {
        if (t == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(String.valueOf(t.getMessage()));
        for (Throwable c = t.getCause(); c != null && c != t; c = c.getCause()) {
            sb.append(" <- ").append(c);
        }
        return sb.toString();
    }
}
