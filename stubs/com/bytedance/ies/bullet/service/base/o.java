// Stand-in for the container framework's schema options (built with a_2).
package com.bytedance.ies.bullet.service.base;

public class o {
    private o() {
    }

    public static class a_2 {
        public o a() {
            return new o();
        }
    }
}
