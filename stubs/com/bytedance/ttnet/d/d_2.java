// Stand-in for TTNet's request context (the @ExtraInfo of a call): a the http retry index, b the
// request index, and the connect, read and write timeouts in ms (0 keeps the client's).
package com.bytedance.ttnet.d;

public class d_2 {
    public int a;
    public int b;
    public long timeout_connect;
    public long timeout_read;
    public long timeout_write;
}
