// Stand-in for the hybrid monitor's bridge-call info: method (b), code (c), message (d), protocol
// version (e), cost (f), and start (g, i) and end (h) times.
package com.bytedance.android.monitorV2.c;

public class g {
    public String b;
    public int c;
    public String d;
    public String e;
    public long f;
    public long g;
    public long h;
    public long i;
}
