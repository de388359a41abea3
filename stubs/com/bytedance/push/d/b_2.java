// Stand-in for the push SDK's app info: a() notification channel id, b() its name.
package com.bytedance.push.d;

public interface b_2 {
    String a();

    String b();
}
