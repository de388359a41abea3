// Stand-in for the event SDK's log sink, which the app implements: a verbose, b debug, c info,
// d warn, e error.
package com.ss.android.common.c;

public interface a_2 {
    void a(String msg, Throwable th);

    void b(String msg, Throwable th);

    void c(String msg, Throwable th);

    void d(String msg, Throwable th);

    void e(String msg, Throwable th);
}
