/*
 * Transport contract: sends a request and hands its response to a listener.
 */
package com.bytedance.bytewebview.request;

public interface RequestService<T extends Request2, R extends Response2> {
    void send(T request, ResponseListener<R> listener);

    interface ResponseListener<R extends Response2> {
        void onResponse(R response);
    }
}
