// Stand-in for the TTNet retrofit callback of an enqueued call: a(call, response) on an answer,
// a(call, throwable) on a failure.
package com.bytedance.retrofit2;

public interface e<T> {
    void a(b_2<T> call, u<T> response);

    void a(b_2<T> call, Throwable throwable);
}
