// Stand-in for the TTNet retrofit call: a() runs it and gives the response, a(callback) runs it on
// a worker thread and tells the callback, b() cancels it.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface b_2<T> {
    u<T> a() throws IOException;

    void b();

    default void a(e<T> callback) {
        b_2<T> call = this;
        Thread worker = new Thread(() -> {
            u<T> response;
            try {
                response = call.a();
            } catch (Throwable t) {
                callback.a(call, t);
                return;
            }
            callback.a(call, response);
        }, "ttnet-call");
        worker.setDaemon(true);
        worker.start();
    }
}
