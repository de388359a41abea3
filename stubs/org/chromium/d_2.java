// Stand-in for Cronet's dependency manager: keeps the adapter the app registers.
package org.chromium;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private volatile Object adapter;

    public static d_2 a() {
        return INSTANCE;
    }

    public void setAdapter(Object adapter) {
        this.adapter = adapter;
    }

    public Object getAdapter() {
        return adapter;
    }
}
