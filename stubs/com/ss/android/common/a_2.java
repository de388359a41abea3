// Stand-in for the event SDK's app context, which the app implements: context, name, channel,
// versions, feedback key and aid (the rest are optional extras).
package com.ss.android.common;

import android.content.Context;

public interface a_2 {
    Context a();

    String b();

    String c();

    String d();

    String e();

    int f();

    String g();

    int h();

    int i();

    int j();

    String k();

    long l();

    String m();

    String n();

    String o();
}
