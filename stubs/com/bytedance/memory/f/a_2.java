// Stand-in for the memory widget's config (the heap share it watches), built by a().a().
package com.bytedance.memory.f;

public class a_2 {
    private static final Builder BUILDER = new Builder();
    public final float heapShare = 0.8f;

    public static Builder a() {
        return BUILDER;
    }

    public static class Builder {
        public a_2 a() {
            return new a_2();
        }
    }
}
