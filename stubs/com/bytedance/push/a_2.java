// Stand-in for the push SDK's switches: a report latest token, b check signature, c self push,
// d MIUI redirect, e badge, f auto start.
package com.bytedance.push;

public class a_2 {
    public boolean a;
    public boolean b;
    public boolean c = true;
    public boolean d;
    public boolean e;
    public boolean f;
}
