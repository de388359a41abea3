// Stand-in for the container framework's load result: the template's file path (s_2), whether it
// came from the cache (v) and its version (w).
package com.bytedance.ies.bullet.service.base;

public class r {
    public String s_2;
    public boolean v;
    public long w;
}
