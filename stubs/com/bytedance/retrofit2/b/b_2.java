// Stand-in for the TTNet retrofit header: name a, value b.
package com.bytedance.retrofit2.b;

public class b_2 {
    public final String a;
    public final String b;

    public b_2(String name, String value) {
        this.a = name;
        this.b = value;
    }
}
