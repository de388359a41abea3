// Stand-in for Cronet's app-info provider registry: keeps the adapter the app registers.
package org.chromium;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private volatile Object adapter;

    public static c_2 a() {
        return INSTANCE;
    }

    public void a(Object adapter) {
        this.adapter = adapter;
    }

    public Object b() {
        return adapter;
    }
}
