// Stand-in for the TTNet retrofit call under its full name: the same call as b_2, with enqueue,
// which runs it on a worker thread and tells the callback.
package com.bytedance.retrofit2;

public interface Call<T> extends b_2<T> {
    default void enqueue(Callback<T> callback) {
        a(new e<T>() {
            @Override
            public void a(b_2<T> call, u<T> response) {
                callback.onResponse(Call.this, response);
            }

            @Override
            public void a(b_2<T> call, Throwable throwable) {
                callback.onFailure(Call.this, throwable);
            }
        });
    }
}
