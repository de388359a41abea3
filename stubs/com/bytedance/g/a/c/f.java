// Stand-in for the template kit's version info.
package com.bytedance.g.a.c;

public final class f {
    private f() {
    }

    public static final class b {
        private b() {
        }

        /** the kit's version */
        public static String d() {
            return "stand-in";
        }
    }
}
