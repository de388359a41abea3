// Stand-in for the TTNet retrofit callback under its full name (the same as e): onResponse with the
// answer, onFailure with what went wrong.
package com.bytedance.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, u<T> response);

    void onFailure(Call<T> call, Throwable throwable);
}
