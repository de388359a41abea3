// Stand-in for the template kit's module entry: a native module class and the param it is built
// with.
package com.bytedance.g.a.e;

public class b_2 {
    public final Class<?> moduleClass;
    public final Object param;

    public b_2(Class<?> moduleClass) {
        this(moduleClass, null);
    }

    public b_2(Class<?> moduleClass, Object param) {
        this.moduleClass = moduleClass;
        this.param = param;
    }
}
