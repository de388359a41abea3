/*
 * Request with only BaseRequest's listener, source and interceptor; its builder adds nothing
 * beyond build().
 */
package com.bytedance.account.sdk.login.model;

public class SimpleRequest extends BaseRequest {
    protected SimpleRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseRequest.Builder<Builder>  {
        public SimpleRequest build() {
            return new SimpleRequest(this);
        }
    }
}
