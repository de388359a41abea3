// Stand-in for the hybrid monitor's bridge-call error: sync flag (b), code (c), message (d), method
// (e), page type (f) and protocol version (g).
package com.bytedance.android.monitorV2.c;

public class f {
    public int b;
    public int c;
    public String d;
    public String e;
    public String f;
    public String g;
}
