// Stand-in for TTNet's request context (the @ExtraInfo of a call): a the http retry index, b the
// request index.
package com.bytedance.ttnet.d;

public class d_2 {
    public int a;
    public int b;
}
